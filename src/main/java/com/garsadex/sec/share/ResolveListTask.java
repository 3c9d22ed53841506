/*
 * Loads a missing ResolverTarget icon in the background and stores it on the target, then has the
 * activity's adapter refresh the whole list instead of one view.
 */
package com.garsadex.sec.share;

import android.os.AsyncTask;

class ResolveListTask extends AsyncTask<ResolverTarget, Void, ResolverTarget> {

    final ResolverActivity activity;

    ResolveListTask(ResolverActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ResolverTarget doInBackground(ResolverTarget... params) {
        ResolverTarget target = params[0];
        if(target.icon == null) {
            target.icon = activity.loadIconFor(target.resolveInfo);
        }

        return target;
    }

    @Override
    protected void onPostExecute(ResolverTarget result) {
        // Runs on the main thread, as onPostExecute does.
        activity.adapter.notifyDataSetChanged();
    }

}
