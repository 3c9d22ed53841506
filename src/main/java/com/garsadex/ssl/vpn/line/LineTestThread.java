/*
 * Runs one line test on its own thread, passing the owner the total line count it uses to detect
 * when all tests failed.
 */
package com.garsadex.ssl.vpn.line;

class LineTestThread extends Thread {

    final LineSelector owner;
    final LineAddr line;
    final int lineCount;

    LineTestThread(LineSelector owner, LineAddr line, int count) {
        this.owner = owner;
        this.line = line;
        this.lineCount = count;
    }

    public void run() {
        owner.testLine(line, lineCount);
    }
}
