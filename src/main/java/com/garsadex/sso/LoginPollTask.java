package com.garsadex.sso;

/**
 * Retries every 500 ms while login polling is on and tryLogin fails.
 */
class LoginPollTask
  implements Runnable
{
  final SsoMonitor owner;

  LoginPollTask(SsoMonitor owner)
  {
    this.owner = owner;
  }

  @Override
  public void run() {
    if (!(this.owner.loginPolling)) {
      return;
    }
    if (!(this.owner.tryLogin()))
      this.owner.handler.postDelayed(this, 500L);
  }
}
