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

  public SsoHandler(SsoMonitor monitor)
  {
    this.ref = new WeakReference(monitor);
  }

  @Override
  public void handleMessage(Message msg) {
    SsoMonitor monitor = (SsoMonitor)this.ref.get();
    if (monitor == null) {
      return;
    }
    // Message 1 is a poll state reply; message 2 is a failed upload.
    switch (msg.what) {
    case 1:
      monitor.handleMessage(msg);
      break;
    case 2:
      monitor.onPostFailed(msg.arg1, (String)msg.obj);
      break;
    }
  }
}
