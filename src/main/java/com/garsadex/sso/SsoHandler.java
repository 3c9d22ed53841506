package com.garsadex.sso;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class SsoHandler extends Handler
{
  /**
   * Weak reference, so queued messages do not keep the monitor alive.
   */
  private WeakReference ref;

  public SsoHandler(SsoMonitor context)
  {
    this.ref = new WeakReference(context);
  }

  @Override
  public void handleMessage(Message msg) {
    SsoMonitor context = (SsoMonitor)this.ref.get();
    if (context == null) {
      return;
    }
    // Message 1 is a poll state reply; message 2 is a failed upload.
    switch (msg.what) {
    case 1:
      context.handleMessage(msg);
      break;
    case 2:
      context.onPostFailed(msg.arg1, (String)msg.obj);
      break;
    }
  }
}
