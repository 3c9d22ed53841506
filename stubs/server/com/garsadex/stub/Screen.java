package com.garsadex.stub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Lets the app run until its screen is still, and tells what the screen shows.
 */
public final class Screen {
    private Screen() {
    }

    /**
     * Runs the main looper while the app's threads and the stand-ins answer; its clock moves on
     * with the time waited, so delayed messages run as they would.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        } while (System.currentTimeMillis() < end);
    }

    /** The texts of the visible views of the activity, then the dialog on top, if any. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder();
        sb.append("activity: ").append(activity == null ? "none" : activity.getClass().getName()).append('\n');
        if (activity != null && activity.getWindow() != null) {
            collect(activity.getWindow().getDecorView(), sb);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("dialog:\n");
            if (dialog instanceof AlertDialog) {
                CharSequence title = Shadows.shadowOf((AlertDialog) dialog).getTitle();
                CharSequence message = Shadows.shadowOf((AlertDialog) dialog).getMessage();
                sb.append("  title: ").append(title).append('\n').append("  message: ").append(message).append('\n');
            } else {
                CharSequence title = Shadows.shadowOf(dialog).getTitle();
                sb.append("  title: ").append(title).append('\n');
            }
            if (dialog.getWindow() != null) {
                collect(dialog.getWindow().getDecorView(), sb);
            }
        }
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (text != null && text.length() > 0) {
                sb.append("  ").append(view.getClass().getSimpleName()).append(": ").append(text).append('\n');
            } else if (tv.getHint() != null) {
                sb.append("  ").append(view.getClass().getSimpleName()).append(" [").append(tv.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
