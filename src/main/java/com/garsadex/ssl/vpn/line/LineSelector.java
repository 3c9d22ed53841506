/*
 * Picks a reachable server address, called a line, starting from one given address. start probes
 * an https address directly. Any other address goes to fetchLineList, which GETs a page (retrying
 * once as https) and hands it to parseContent. There the subclass parseLines extracts lines, and
 * the next selector in the chain is tried when none are found. With several lines, testAllLines
 * starts one LineTestThread each. The first success wins through the selected flag, and onTestDone
 * reports -3 once every test has failed. The finished flag silences callbacks after the outcome is
 * settled. Errors: -1 bad or unreachable input, -2 empty page, -3 no usable line.
 */
package com.garsadex.ssl.vpn.line;

import android.os.Build;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.utils.network.HttpClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class LineSelector {

    private static final String TAG = LineSelector.class.getSimpleName();
    /**
     * Shared with the next selector by setListener.
     */
    private LineCallback listener = null;
    /**
     * Fallback selector whose parseContent runs when this one's parseLines finds nothing.
     */
    protected LineSelector next = null;
    /**
     * Volatile because test threads and the waiting thread read it. Once true, onError and
     * onContent are dropped and the processing methods return early; only start resets it.
     */
    protected volatile boolean finished = false;
    /**
     * compareAndSet lets exactly one of the concurrent line tests report success.
     */
    private final AtomicBoolean selected = new AtomicBoolean(false);
    /**
     * Counts failed line tests in the current round; guarded by this object's lock.
     */
    private int doneCount = 0;
    
    /**
     * Raw HTTP/1.1 GET used by the socket probe; the first %s takes the image URL's file part and
     * the second the host.
     */
    private String requestFormat = "GET %s HTTP/1.1\r\n" +
            "Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, " +
            "application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, " +
            "application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*\r\n" +
            "Accept-Language: zh-cn\r\n" +
            "User-Agent: Mozilla/5.0 (Linux; U; Google; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 " +
            "(KHTML, like Gecko) Version/4.0 Mobile Safari/533.1\r\n" +
            "Accept-Encoding: gzip, deflate\r\n" +
            "Host: %s\r\n" +
            "Connection: Keep-Alive\r\n\r\n";

    /**
     * line test finished
     *
     * @param lineCount
     * @param errcode
     */
    private void onTestDone(int lineCount, int errcode) {
        // Example with three lines: after two failures doneCount is 2 and nothing happens; the
        // third makes it 3 >= 3 and reports -3. A line that got selected never counts here.
        synchronized (this) {
            doneCount++;
            if (doneCount >= lineCount) {
                // onError runs before finished is set, so its !finished check still lets the
                // listener hear this error.
                onError(errcode);
                finished = true;
                synchronized (this) {
                    notify();
                }
            }
        }
    }

    void testLine(LineAddr line, int lineCount) {
        // A null or empty line counts as a failure so doneCount can still reach lineCount.
        if (line == null || isEmpty(line.line)) {
            onTestDone(lineCount, -3);
            return;
        }

        //API level 7 and below test the line over a raw socket
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            // Probes the line's image URL over a socket instead of using HttpClient.
            probeLineBySocket(line, lineCount);
        } else {
            checkLineViaHttp(line, lineCount);
        }
    }


    /**
     * close socket
     */
    private void closeSocket(Socket socket) {
        try {
            socket.close();
        } catch (Exception e) {
        }
    }


    private void writeBytes(Socket socket, byte[] bytes) throws IOException {
        socket.getOutputStream().write(bytes);
        socket.getOutputStream().flush();
    }

    /**
     * read byte array of data from inputStream
     *
     * @param is
     * @return byte array of data
     * @throws IOException
     */
    private static byte[] readAll(InputStream is) throws IOException {
        // Reads in 4096-byte chunks until end of stream. Read errors are logged rather than
        // thrown, so a partial body can come back.
        ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(is);
            while ((read = in.read(buffer, 0, buffer.length)) >= 0) {
                bytesOutputStream.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            Log.warn(TAG, "read input stream fail:FileNotFoundException, " + e.getMessage());
        } catch (IOException e) {
            Log.warn(TAG, "read input stream fail:IOException, " + e.getMessage());
        }
        if (in != null) {
            // Closing the buffered wrapper also closes the socket's input stream; an IOException
            // from close does propagate.
            in.close();
        }
        return bytesOutputStream.toByteArray();
    }

    private synchronized void setDoneCount(int count) {
        // Synchronized so the reset uses the same lock as onTestDone's increment.
        this.doneCount = count;
    }

    private void checkLineViaHttp(LineAddr line, int lineCount) {
        HttpClient http = new HttpClient();
        String content = null;
        try {
            // POSTs to the line itself; any non-empty body selects it, and an exception or empty
            // body counts as a failure.
            content = http.post(line.line, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isEmpty(content)) {
            selectLine(line.line);
        } else {
            // this line is invalid
            Log.debug(TAG, String.format("the line invalid:%s.", line.line));
            onTestDone(lineCount, -3);
        }
    }

    private void probeLineBySocket(LineAddr line, int lineCount) {

        if (isEmpty(line.image)) {
            Log.debug(TAG, String.format("line image is empty of line :%s.", line.line));
            return;
        }

        Socket socket = null;
        try {
            URL imageUrl = new URL(line.image);
            String hostname = imageUrl.getHost();

            int port = imageUrl.getPort();

            if (imageUrl.getPort() <= 0) {
                if (imageUrl.getProtocol().toUpperCase().equals("HTTPS")) {
                    port = 443;
                } else {
                    port = 80;
                }
            }

            Log.debug(TAG, String.format("try to connect %s:%d.", hostname, port));
            socket = new Socket();
            // 30 s to connect; setSoTimeout then bounds each read in readAll to 30 s.
            socket.connect(new InetSocketAddress(hostname, port), 30000);
            socket.setSoTimeout(30000);

            String request = String.format(requestFormat, imageUrl.getFile(), hostname);
            Log.debug(TAG, "request:" + request);
            writeBytes(socket, request.getBytes());
            // The response is discarded. readAll swallows read errors, the read timeout included,
            // so only URL parsing, connect and write failures mark the line invalid.
            readAll(socket.getInputStream());
        } catch (Exception e) {
            // this line is invalid
            Log.debug(TAG, String.format("the line invalid:%s.", line.image), e);
            onTestDone(lineCount, -3);
            closeSocket(socket);
            return;
        }

        closeSocket(socket);

        // This line is valid, select this line
        selectLine(line.line);
    }

    private boolean isEmpty(String value) {
        return value == null || "".equals(value);
    }

    /**
     * select the line
     *
     * @param line
     */
    private void selectLine(String line) {
        // Only the first successful test gets past here; later successes in the same round are
        // ignored.
        if (selected.compareAndSet(false, true)) {
            Log.debug(TAG, String.format("select the best line:%s.", line));
            // An https line is reported as its scheme and host only. Any other line is fetched as
            // a new line page on this test thread, and the waiter is notified only after that
            // nested fetch returns.
            if (HttpClient.isHttps(line)) {
                onContent(buildHttpsUrl(line));
                synchronized (this) {
                    notify();
                }
            } else {
                Log.debug(TAG, String.format("the url[%s] is not https, handle again.", line));
                fetchLineList(line);
                synchronized (this) {
                    notify();
                }
            }
        }
    }

    /**
     * Builds a WebAgentLineSelector whose fallback is a WebServerLineSelector; the receiver's own
     * fields are not used.
     */
    public LineSelector createWebAgent() {
        LineSelector webAgent = new WebAgentLineSelector();
        LineSelector webServer = new WebServerLineSelector();
        webAgent.setNext(webServer);
        return webAgent;
    }
    /**
     * error handler
     *
     * @param error
     */
    protected void onError(int error) {
        if (this.listener != null && !finished) {
            this.listener.onError(error);
        }
    }

    protected void setNext(LineSelector handler) {
        this.next = handler;
    }

    public void setListener(LineCallback listener) {
        // Only the immediate next selector gets the listener, not selectors further down the
        // chain.
        this.listener = listener;
        if (this.next != null) {
            this.next.listener = listener;
        }
    }

    protected void onContent(String content) {
        if (this.listener != null && !finished) {
            try {
                this.listener.onContent(content);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
    }

    protected void processLines(ArrayList lines) {
        if (lines == null || finished) {
            return;
        }

        int lineCount = lines.size();
        for (int i = 0; i < lineCount; i++) {
            Log.debug(TAG, String.format("line[%d] image:%s\n\tline:%s.", i + 1,
                    ((LineAddr) lines.get(i)).image, ((LineAddr) lines.get(i)).line));
        }

        // An empty list reports -3 directly; a single line skips testing; two or more are tested
        // in parallel.
        if (lineCount == 0) {
            Log.info(TAG, "addr list is empty.");
            onError(-3);
        } else if (1 == lineCount) {
            LineAddr addr = (LineAddr) lines.get(0);
            // A lone https line is reported as host URL; a lone non-https line is treated as
            // another address to fetch and parse.
            if (HttpClient.isHttps(addr.line)) {
                onContent(buildHttpsUrl(addr.line));
            } else {
                Log.debug(TAG, String.format("addr:\"%s\",it is not https, handle again.", addr.line));
                fetchLineList(addr.line);
            }
        } else {
            testAllLines(lines);
        }
    }

    /**
     * 从给定地址开始选路
     *
     * @param addr
     */
    public void start(String addr) {
        // Reopens callbacks for a new run; finished from an earlier run would otherwise silence
        // everything.
        this.finished = false;
        if (HttpClient.isHttps(addr)) {
            HttpClient c = new HttpClient();
            String content;
            try {
                // An https address must answer a POST with a non-empty body to count as reachable;
                // otherwise -1 is reported.
                content = c.post(addr, null);
                if (content == null || "".equals(content)) {
                    onError(-1);
                    return;
                }
            } catch (Exception e) {
                onError(-1);
                return;
            }
            onContent(buildHttpsUrl(addr));

        } else {
            fetchLineList(addr);
        }
    }

    /**
     * 测试所有线路
     *
     * @param lines
     */
    protected void testAllLines(ArrayList lines) {
        // Starts one thread per line, then, unless a line is already selected or all have failed,
        // waits up to 30 s for selectLine or onTestDone to notify. Threads still running after the
        // timeout keep going, but finished suppresses their callbacks.
        if (lines == null || finished) {
            Log.warn(TAG, "selectBestLine addrList empty.");
            return;
        }
        // reset selected
        selected.set(false);
        // Reset before any thread starts, so a count left from an earlier round cannot trigger
        // onTestDone early.
        setDoneCount(0);
        int lineCount = lines.size();
        for (int i = 0; i < lineCount && !finished; i++) {
            LineTestThread t = new LineTestThread(this, (LineAddr) lines.get(i), lineCount);
            t.start();
        }

        if (finished) {
            return;
        }

        synchronized (this) {
            try {
                //wait for select line
                if (!selected.get() && !finished) {
                    // The selected and finished checks are made while holding the lock, so a
                    // notify sent before this point is not lost: the flags already show the
                    // outcome and the wait is skipped.
                    this.wait(30000L);
                }
            } catch (InterruptedException e) {
                Log.info(TAG, "fail to create wait", e);
            }

        }

        // Neither a selection nor an all-failed report arrived within the wait, so this thread
        // reports -3 and closes the round.
        if (!selected.get() && !finished) {
            // Test all line fail.
            Log.warn(TAG, "waiting for select line Timeout");
            onError(-3);
            finished = true;

        }
    }

    protected void fetchLineList(String addr) {
        if (addr == null || addr.equals("")) {
            Log.warn(TAG, "input url is empty.");
            onError(-1);
            return;
        }
        // append http
        if (!HttpClient.isHttp(addr) && !HttpClient.isHttps(addr)) {
            addr = "http://" + addr;
        }

        if (finished) {
            return;
        }
        String content = "";
        do {
            try {
                content = new HttpClient().request(addr, null, "GET");
            } catch (Exception e) {
                Log.info(TAG, "request URL Exception", e);
            }
            if (null != content && content.length() > 0) {
                break;
            }
            // already https: stop retrying, otherwise convert http to https and try again
            if (HttpClient.isHttps(addr)) {
                break;
            }
            Log.debug(TAG, "http connection refused, try to connect https.");
            addr = new StringBuilder(addr).insert(4, 's').toString();
        } while (true);
        parseContent(content);

    }

    protected void parseContent(String content) {
        if (finished) {
            return;
        }

        if (content == null || content.equals("")) {
            onError(-2);
            return;
        }

        // parseLines is supplied by the subclass; the base version returns null.
        ArrayList lines = parseLines(content);

        if (lines != null && lines.size() > 0) {
            processLines(lines);
        } else if (next != null) {
            Log.debug(TAG, "select next line handler to work.");
            next.parseContent(content);
        } else {
            Log.info(TAG, "can not find line info in the content, content is " + content);
            onError(-3);
        }
    }

    protected String buildHttpsUrl(String addr) {
        if (!HttpClient.isHttps(addr)) {
            return null;
        }
        return "https://" + addr.substring("https://".length()).trim().split("\\/")[0];
    }


    protected ArrayList parseLines(String content) {
        // With no override, parseContent always falls through to next or reports -3.
        return null;
    }

}
