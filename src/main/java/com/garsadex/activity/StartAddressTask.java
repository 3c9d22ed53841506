/*
 * Only forwards the stored address to util.onContent, on whatever thread runs it.
 */
package com.garsadex.activity;

/** Parses a known start address off the main thread, as parsing looks its host up. */
class StartAddressTask implements Runnable {

    final String address;
    final EasyappUtil util;

    StartAddressTask(EasyappUtil util, String address) {
        this.util = util;
        this.address = address;
    }

    @Override
    public void run() {
        util.onContent(address);
    }
}
