package com.garsadex.sso;

import android.app.AlertDialog;
import android.content.Context;

import com.garsadex.ssl.vpn.common.ErrorStrings;

public class LoginDialog
{
  static final String TAG = LoginDialog.class.getSimpleName();
  Context context;
  private AlertDialog dialog;
  private SsoCallback callback;

  public LoginDialog(Context ctx, SsoCallback cb)
  {
    // Themed wrapper, so the dialog uses the Holo light dialog style whatever the activity's
    // theme.
    this.context = new DialogThemeWrapper(ctx, android.R.style.Theme_Holo_Light_Dialog);
    this.callback = cb;
  }

  final void notifyResult(boolean confirmed) {
    if (this.callback != null)
      this.callback.setRecordState(confirmed);
  }

  public void showDialog()
  {
    // Not cancelable, so back and outside taps do not close it; only the buttons do.
    this.dialog = new AlertDialog.Builder(this.context)
      .setTitle(ErrorStrings.Messages.LOGIN_DIALOG_TITLE)
      .setMessage(ErrorStrings.Messages.LOGIN_DIALOG_MESSAGE)
      .setCancelable(false)
      .setPositiveButton(ErrorStrings.Messages.LOGIN_DIALOG_POSITIVE, new DialogConfirmListener(this))
      .setNegativeButton(ErrorStrings.Messages.DIALOG_NEGATIVE, new DialogClickListener(this))
      .setOnCancelListener(new DialogCancelListener(this))
      .show();
  }

  public void dismissDialog()
  {
    if (this.dialog != null)
      this.dialog.dismiss();
  }
}
