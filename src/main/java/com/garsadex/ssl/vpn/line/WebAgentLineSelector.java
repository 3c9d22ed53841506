/*
 * Extracts candidate lines from a web-agent page for the selector chain. It first looks for
 * setTimeout redirect scripts, then meta refresh tags, then test_url, imglinks and links script
 * variables. When none match it returns null, which makes parseContent try the next selector.
 */
package com.garsadex.ssl.vpn.line;

import com.garsadex.bugreport.logger.Log;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * this class used to deal with VPN support WebAgent 
 */
public class WebAgentLineSelector extends LineSelector {
    /**
     *  debug tag
     */
    private static final String TAG  = WebAgentLineSelector.class.getSimpleName();	// $NON-NLS-1$
    /**
     * parse javascript lines
     * 
     * @param addrList
     * @param content
     * @return number of line addrs found
     */
    private int parseJsLines(ArrayList addrList, String content) {
        // Example: imglinks "a|b", links "x|y|z" and test_url "/t.gif" give (a/t.gif, x),
        // (b/t.gif, y) and (no image, z), and the method returns 3.
        Pattern pattern;
        // find image url
        pattern = Pattern.compile("var test_url(\\s*)=(\\s*)\"([^\"]+)\""); //$NON-NLS-1$
        Matcher mc = pattern.matcher(content);
        String imageUrl = null;
        // Only the first test_url match is used.
        while (mc.find()) {
            imageUrl = mc.group(3);
            // take just one image url
            break;
        }

        // find the image addr
        pattern = Pattern.compile("var imglinks(\\s*)=(\\s*)\"([^\"]+)\"");	//$NON-NLS-1$
        mc = pattern.matcher(content);
        LineAddr item;
        while (mc.find()) {
            // find image addr
            String str = mc.group(3);
            String[] imageList = str.split("\\|");
            for (int i = 0; i < imageList.length; i++) {
                item = new LineAddr();
                // Each image address is an imglinks entry with the test_url appended.
                item.image = imageList[i] + imageUrl;
                addrList.add(item);
            }
        }
        // find the line addr
        pattern = Pattern.compile("var links(\\s*)=(\\s*)\"([^\"]+)\"");	//$NON-NLS-1$
        mc = pattern.matcher(content);
        int n = 0;
        while (mc.find()) {
            // take line addrs
            String str = mc.group(3);
            String[] lineArray = str.split("\\|");
            for (int i = 0; i < lineArray.length; i++) {
                // Links fill existing entries in order and append new ones once images run out; n
                // counts links only.
                if (n < addrList.size()) {
                    item = (LineAddr) addrList.get(n);
                    if (item != null) {
                        item.line = lineArray[i];
                        addrList.set(n, item);
                    }
                } else {
                    item = new LineAddr();
                    item.line = lineArray[i];
                    addrList.add(item);
                }
                n++;
            }

        }
        // Returns the number of links found, not the list size, so image-only entries do not count
        // as lines.
        return n;

    }

    /*
     * parse response content which get from server
     */
    @Override
    protected ArrayList parseLines(String content) {
        if (content == null || content.length() <= 0) {
            return null;
        }

        Log.debug(TAG, "begin WebAgent getLine.");
        ArrayList addrList = new ArrayList();
        // Group 2 is the quoted target of window.location inside a setTimeout script.
        Pattern p = Pattern.compile("<script>setTimeout\\(\"window.location=(\\s*)'([^']+)'");	//$NON-NLS-1$
        Matcher m = p.matcher(content);
        int n = 0;
        LineAddr addr;
        while (m.find()) {
            if (n < addrList.size()) {
                addr = (LineAddr) addrList.get(n);
                if (addr != null) {
                    addr.line = m.group(2);
                    addrList.set(n, addr);
                }
            } else {
                addr = new LineAddr();
                addr.line = m.group(2);
                addrList.add(addr);
            }
            n++;
        }

        // Fallbacks run only when no script redirect was found.
        if (n <= 0) {
            // can not find line in script code.
            m = Pattern.compile("<meta http-equiv=\"refresh\" content=\"\\d+;url=(\\s*)([^\"]+)\">").matcher(content); //$NON-NLS-1$ 
            n = 0;
            while (m.find()) {
                //find line info by next pattern.
                if (n < addrList.size()) {
                    addr = (LineAddr) addrList.get(n);
                    if (addr != null) {
                        addr.line = m.group(2);
                        addrList.set(n, addr);
                    }
                } else {
                    addr = new LineAddr();
                    addr.line = m.group(2);
                    addrList.add(addr);
                }
                n++;
            }        

            // The list is discarded when the JS variables yield no links, even if imglinks added
            // image-only entries, so parseContent moves on to the next selector.
            if (n <= 0 && parseJsLines(addrList, content) == 0) {
                addrList = null;                
            }
        }
        return addrList;
    }
}
