/*
 * Runnable that trims the given URL and, if anything is left, starts a web-agent line selector on
 * it that reports to EasyappUtil. A null or blank URL logs an error and reports -1 to the util
 * instead.
 */
package com.garsadex.activity;

import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.line.LineSelector;

class UrlSelectTask implements Runnable {

    final String url;
    final EasyappUtil util;

    UrlSelectTask(EasyappUtil util, String url) {
        this.util = util;
        this.url = url;
    }

    @Override
    public void run() {
        String selectUrl = url;
        if (selectUrl != null)
            selectUrl = selectUrl.trim();

        if (TextUtils.isEmpty(selectUrl)) {
            Log.error("EasyappUtil", "select url is empty!");
            util.onError(-1);
            return;
        }

        LineSelector lineSelector = new LineSelector().createWebAgent();
        lineSelector.setListener(util);
        lineSelector.start(selectUrl);
    }
}
