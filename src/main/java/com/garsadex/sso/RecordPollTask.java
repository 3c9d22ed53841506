package com.garsadex.sso;

/**
 * Runs on the recording executor, off the handler thread.
 */
class RecordPollTask
  implements Runnable
{
  final SsoMonitor owner;

  RecordPollTask(SsoMonitor owner)
  {
    this.owner = owner;
  }

  @Override
  public void run() {
    this.owner.pollRecord();
  }
}
