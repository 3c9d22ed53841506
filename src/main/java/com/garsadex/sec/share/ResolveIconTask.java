/*
 * Loads the icon of one ResolverTarget off the main thread and sets it on the given ImageView once
 * done.
 */
package com.garsadex.sec.share;

import android.os.AsyncTask;
import android.widget.ImageView;

class ResolveIconTask extends AsyncTask<ResolverTarget, Void, ResolverTarget> {

    final ResolverActivity activity;
    final ImageView imageView;

    public ResolveIconTask(ResolverActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    protected ResolverTarget doInBackground(ResolverTarget... params) {
        ResolverTarget target = params[0];
        // An icon already stored on the target is reused; otherwise it is loaded and kept on the
        // target so later binds skip loading.
        if(target.icon == null) {
            target.icon = activity.loadIconFor(target.resolveInfo);
        }

        return target;
    }

    @Override
    protected void onPostExecute(ResolverTarget result) {
        imageView.setImageDrawable(result.icon);
    }

}
