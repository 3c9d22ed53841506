package com.garsadex.sso;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * Carries one screenshot and its control data to the executor thread.
 */
class UiPostTask
  implements Runnable
{
  final SsoMonitor owner;
  final JSONObject json;
  final Bitmap bitmap;

  UiPostTask(SsoMonitor owner, JSONObject json, Bitmap bitmap)
  {
    this.owner = owner;
    this.json = json;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    this.owner.postRecord(this.json, this.bitmap);
  }
}
