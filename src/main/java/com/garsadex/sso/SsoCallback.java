/*
 * Implemented by the side that owns recording; setRecordState(false) is what WarnDialog's button
 * calls.
 */
package com.garsadex.sso;

import java.util.ArrayList;

public interface SsoCallback {
	void setRecordState(boolean record);

	void startRecordWith(ArrayList controls);
}
