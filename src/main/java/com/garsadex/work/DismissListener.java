/*
 * No-op dialog button handler; WorkLoginActivity replaces each button's click listener after
 * showing the dialog.
 */
package com.garsadex.work;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

	final WorkLoginActivity activity;
	
	DismissListener(WorkLoginActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//do nothing
	}
}
