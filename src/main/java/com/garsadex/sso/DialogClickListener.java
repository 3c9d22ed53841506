package com.garsadex.sso;

import android.content.DialogInterface;

/**
 * Reports false to the callback.
 */
class DialogClickListener
  implements DialogInterface.OnClickListener
{
  final LoginDialog owner;

  DialogClickListener(LoginDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.owner.notifyResult(false);
  }
}
