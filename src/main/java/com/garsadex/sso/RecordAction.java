/*
 * Posts action=check with the code to the record url and reads the JSON answer. execute returns
 * true only for state 4097 and otherwise leaves a message for getErrorMessage.
 */
package com.garsadex.sso;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.ErrorStrings;
import com.garsadex.ssl.vpn.utils.network.HttpClient;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the record server whether it accepts the record code (state 4097), else its message.
 */
public class RecordAction {
	private final String url;
	private final String authToken;
	private String errorMessage;

	public RecordAction(String url, String authToken) {
		this.url = url;
		this.authToken = authToken;
	}

	public boolean execute() {
		HashMap params = new HashMap();
		params.put("action", "check");
		params.put("code", this.authToken);
		try {
			JSONObject answer = new JSONObject(new HttpClient().post(this.url, params));
			if (answer.getInt("state") == 4097) {
				return true;
			}
			// A refusal keeps the server's message, or an empty string when the answer has none.
			this.errorMessage = answer.optString("message");
		} catch (Exception e) {
			Log.error(RecordDialog.TAG, "check record code fail", e);
			this.errorMessage = ErrorStrings.Messages.connectServerFailed;
		}
		return false;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}
}
