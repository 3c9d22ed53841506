package com.garsadex.sso;

import com.garsadex.auth.AuthListener;
import com.garsadex.auth.AuthManager;
import com.garsadex.bugreport.logger.Log;

/**
 * Cancel and logout both unregister this listener and relaunch login, and report the event
 * handled. The other callbacks return false and leave it registered.
 */
class LogoutCallback
  implements AuthListener
{
  final SsoMonitor owner;
  final AuthManager auth;

  LogoutCallback(SsoMonitor owner, AuthManager auth)
  {
    this.owner = owner;
    this.auth = auth;
  }

  @Override
  public boolean onAuthCancelled(AuthManager auth) {
    Log.info(SsoMonitor.TAG, ".");
    this.auth.removeAuthListener(this);
    this.owner.dismissProgress();
    this.owner.relaunchLogin();
    return true;
  }

  @Override
  public boolean onAuthFailed(int result, String message, AuthManager auth) {
    Log.info(SsoMonitor.TAG, ".");
    return false;
  }

  @Override
  public boolean onAuthSucceeded(int type, String ticket, AuthManager auth) {
    Log.info(SsoMonitor.TAG, ".");
    return false;
  }

  @Override
  public boolean onInitFailed(AuthManager auth) {
    Log.info(SsoMonitor.TAG, ".");
    return false;
  }

  @Override
  public boolean onInitSucceeded(AuthManager auth) {
    Log.info(SsoMonitor.TAG, ".");
    return false;
  }

  @Override
  public boolean onLogout(AuthManager auth) {
    Log.info(SsoMonitor.TAG, ".");
    this.auth.removeAuthListener(this);
    this.owner.dismissProgress();
    this.owner.relaunchLogin();
    return true;
  }

  @Override
  public boolean onVpnEvent(int subId) {
    return false;
  }
}
