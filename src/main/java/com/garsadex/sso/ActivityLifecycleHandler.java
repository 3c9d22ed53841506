package com.garsadex.sso;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.garsadex.bugreport.logger.Log;

import java.lang.ref.WeakReference;

class ActivityLifecycleHandler
  implements Application.ActivityLifecycleCallbacks
{
  final SsoMonitor owner;

  ActivityLifecycleHandler(SsoMonitor owner)
  {
    this.owner = owner;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // The dialog belongs to the window of the destroyed activity, so it is closed here.
    // dialogPending makes the next resumed activity show it again.
    if (this.owner.dialogType != 0) {
      switch (this.owner.dialogType) {
      case 1:
        if (this.owner.warnDialog != null) {
          this.owner.warnDialog.dismissDialog();
          this.owner.warnDialog = null;
        }
        break;
      case 2:
        if (this.owner.loginDialog != null) {
          this.owner.loginDialog.dismissDialog();
          this.owner.loginDialog = null;
        }
      }
      this.owner.dialogPending = true;
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    if (!(this.owner.isSplashActivity(activity))) {
      Log.info(SsoMonitor.TAG, "activity:" + activity.getClass().getName());
      // Cleared before saving because saveInputValues uses the activity passed in, not
      // activityRef.
      this.owner.activityRef = new WeakReference(null);
      this.owner.stopLoginCheck();
      this.owner.saveInputValues(activity);
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    if (!(this.owner.isSplashActivity(activity))) {
      Log.info(SsoMonitor.TAG, "activity:" + activity.getClass().getName());
      this.owner.activityRef = new WeakReference(activity);
      // A pending dialog is re-shown only in mode 2; otherwise auto-login is retried for the new
      // activity.
      if ((this.owner.mode != 2) || 
        (this.owner.dialogType == 0) || 
        (!(this.owner.dialogPending))) {
        this.owner.startLogin();
      } else {
        this.owner.dialogPending = false;
        switch (this.owner.dialogType)
        {
        case 1:
          this.owner.warnDialog = new WarnDialog(activity, this.owner);
          this.owner.warnDialog.showDialog();
          break;
        case 2:
          this.owner.loginDialog = new LoginDialog(activity, this.owner);

          this.owner.loginDialog.showDialog();
        }
      }
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }
}
