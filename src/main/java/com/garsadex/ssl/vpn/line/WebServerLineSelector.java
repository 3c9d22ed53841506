/*
 * Turns the plain-text line page into LineAddr entries. The content is split into rows, and each
 * trimmed row that is wholly an http or https address becomes one entry whose line and image are
 * both that row.
 */
package com.garsadex.ssl.vpn.line;

import com.garsadex.bugreport.logger.Log;

import java.util.ArrayList;

/**
 * The line page of the VPN's web server, the format tried when WebAgentLineSelector finds no
 * line: plain text, one line address a row ("https://host:port" or "http://host:port/..."). Rows
 * that are not an address are skipped. The address is also the one probed on old systems.
 */
public class WebServerLineSelector extends LineSelector {
	private static final String TAG = WebServerLineSelector.class.getSimpleName();

	@Override
	protected ArrayList parseLines(String content) {
		// Null or empty content gives null rather than an empty list; content with rows but no
		// address gives an empty list.
		if (content == null || content.length() <= 0) {
			return null;
		}
		Log.debug(TAG, "begin WebServer getLine.");
		ArrayList addrList = new ArrayList();
		// Splitting on any run of CR and LF means CRLF endings and blank lines yield no empty rows
		// in the middle. A leading empty row, left by content that starts with a newline, fails
		// the address test.
		String[] rows = content.split("[\\r\\n]+");
		for (int i = 0; i < rows.length; i++) {
			String row = rows[i].trim();
			if (row.toLowerCase().matches("https?://[^\\s<>\"']+")) {
				LineAddr addr = new LineAddr();
				addr.line = row;
				addr.image = row;
				addrList.add(addr);
			}
		}
		return addrList;
	}
}
