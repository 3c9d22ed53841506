/*
 * Every request goes through post. It adds the record code, posts the form to the record url, and
 * copies state, error, message and max_edge from the JSON answer into the fields the getters read
 * afterwards. getResultCode is itself a poll, so each call reaches the server; the other getters
 * only report the last answer or failure.
 */
package com.garsadex.sso;

import android.util.Base64;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.ErrorStrings;
import com.garsadex.ssl.vpn.utils.network.HttpClient;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Talks to the record server at the record url, with the record code: a poll answers a state
 * (4097 nothing wanted, 4098 a screenshot wanted no longer than max_edge, 4352 an error with its
 * code and message); send posts the screen's controls JSON with its PNG. A server that can't be
 * reached counts as error 1.
 */
public class RecordUploader {
	private final String recordUrl;
	private final String randCode;
	/**
	 * Starts at the error state, so a fresh uploader reads as failed before any request.
	 */
	private int resultCode = 4352;
	private int errorCode = 0;
	private String errorMessage;
	private int maxEdge = 0;

	public RecordUploader(String recordUrl, String randCode) {
		this.recordUrl = recordUrl;
		this.randCode = randCode;
	}

	private boolean post(HashMap params) {
		params.put("code", this.randCode);
		try {
			String answer = new HttpClient().post(this.recordUrl, params);
			JSONObject object = new JSONObject(answer);
			this.resultCode = object.getInt("state");
			// optInt gives 0 and optString gives "" when the answer lacks a field, so values from
			// an earlier answer never linger.
			this.errorCode = object.optInt("error");
			this.errorMessage = object.optString("message");
			this.maxEdge = object.optInt("max_edge");
		} catch (Exception e) {
			Log.error(SsoMonitor.TAG, "record server fail", e);
			this.resultCode = 4352;
			this.errorCode = 1;
			this.errorMessage = ErrorStrings.Messages.connectServerFailed;
		}
		// True for any state other than 4352, including 4098.
		return this.resultCode != 4352;
	}

	public boolean send(JSONObject controls, byte[] png) {
		// Without an image nothing is posted and resultCode keeps its last value; only the error
		// code and message change.
		if (png == null) {
			this.errorCode = 1;
			this.errorMessage = ErrorStrings.Messages.UNKNOWN_ERROR;
			return false;
		}
		HashMap params = new HashMap();
		params.put("action", "upload");
		params.put("controls", controls.toString());
		// NO_WRAP keeps the Base64 text on one line, without the line breaks the default flags
		// insert.
		params.put("image", Base64.encodeToString(png, Base64.NO_WRAP));
		return post(params);
	}

	/**
	 * Polls the record server.
	 */
	public int getResultCode() {
		HashMap params = new HashMap();
		params.put("action", "poll");
		post(params);
		return this.resultCode;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * For 4098: the longest edge the screenshot may have.
	 */
	public int getMaxEdge() {
		return this.maxEdge;
	}
}
