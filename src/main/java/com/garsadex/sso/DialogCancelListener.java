package com.garsadex.sso;

import android.content.DialogInterface;

import com.garsadex.bugreport.logger.Log;

/**
 * Only logs; the callback is not told.
 */
class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final LoginDialog owner;

  DialogCancelListener(LoginDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    Log.error(LoginDialog.TAG, "canceled");
  }
}
