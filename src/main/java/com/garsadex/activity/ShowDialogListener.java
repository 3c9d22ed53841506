/*
 * Login callback that shows the util's SMS dialog on any error, whatever its type.
 */
package com.garsadex.activity;

class ShowDialogListener extends LoginCallbackAdapter {

    final EasyappUtil util;

    ShowDialogListener(EasyappUtil util) {
        this.util = util;
    }

    @Override
    public void onLoginError(int dialogType) {
        util.smsDialog.show();
    }
}
