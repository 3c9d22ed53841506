/*
 * Builds a vertical page from a message, a pattern grid that takes all spare height and a row of
 * three equal-width buttons, and sends their events to callbacks the caller sets. With record
 * true, the grid gets a PatternListener bound to this page and the confirm button is shown.
 * Otherwise the caller must install its own listener through setOnPatternListener. The click
 * listeners and LockPageHandler are given this page, not the callbacks, so callbacks set after
 * construction still reach them. The package-private fields are the state this page shares with
 * those listeners.
 */
package com.garsadex.activitylock.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.activity.view.ViewUtils;
import com.garsadex.ssl.vpn.common.ErrorStrings;
import com.garsadex.ssl.vpn.common.ErrorStrings.Messages;

/**
 * The pattern lock page: a message, the pattern grid and a row of buttons (cancel, redraw,
 * confirm). To record, the page runs PatternListener's two steps and hands the pattern to
 * patternCallback; to unlock, the caller sets its own pattern listener and there is no redraw or
 * confirm.
 */
public class LockPageView extends LinearLayout {
	/**
	 * Receives a recorded pattern as a string; the page keeps it in patternCallback for the
	 * listeners of this package.
	 */
	public interface PatternCallback {
		void onPatternSet(String pattern);
	}

	CancelCallback cancelCallback;
	ConfirmCallback confirmCallback;
	PatternCallback patternCallback;
	String firstPattern;
	/**
	 * Starts at 0 and is never changed inside this class.
	 */
	int stage = 0;
	TextView messageView;
	LockPatternView patternView;
	/** the redraw button, shown when the second drawing differs from the first */
	View resetButton;
	/**
	 * Created with this page in the field initializer, so it exists before the constructor body
	 * runs.
	 */
	private final LockPageHandler handler = new LockPageHandler(this);

	public LockPageView(Context context, boolean record) {
		super(context);
		// The string tables must be ready before the texts below are read from
		// ErrorStrings.messages.
		ErrorStrings.ensureInitialized();
		setOrientation(LinearLayout.VERTICAL);
		// ViewUtils.isPad picks the background image, one for tablets and one for phones.
		setBackground(new BitmapDrawable(getResources(), ViewUtils.loadBitmap(context,
				ViewUtils.isPad(context) ? "pattern_lock_bg_pad.png" : "pattern_lock_bg_phone.png")));

		messageView = new TextView(context);
		// Record mode shows resetHint; unlock mode shows drawToUnlock.
		messageView.setText(record ? ErrorStrings.messages.resetHint : ErrorStrings.messages.drawToUnlock);
		messageView.setTextColor(Color.WHITE);
		messageView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = ViewUtils.dp(40);
		lp.bottomMargin = ViewUtils.dp(20);
		addView(messageView, lp);

		patternView = new LockPatternView(context);
		if (record)
			patternView.setOnPatternListener(new PatternListener(this));
		// Height 0 with weight 1 lets the grid take all the height left after the message and
		// buttons; LockPatternView then squares itself to the smaller side.
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		plp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(patternView, plp);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		addView(buttons, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		Button cancel = new Button(context);
		cancel.setText(Messages.CANCEL);
		cancel.setOnClickListener(new CancelClickListener(this));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		Button reset = new Button(context);
		reset.setText(ErrorStrings.messages.resetButton);
		reset.setOnClickListener(new ResetClickListener(this));
		// INVISIBLE rather than GONE keeps its slot, so the three buttons stay equal thirds
		// whatever is shown.
		reset.setVisibility(View.INVISIBLE);
		resetButton = reset;
		buttons.addView(reset, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		Button confirm = new Button(context);
		confirm.setText(ErrorStrings.messages.confirmButton);
		confirm.setOnClickListener(new ConfirmClickListener(this));
		// In unlock mode confirm is hidden as well, leaving cancel as the only visible button.
		confirm.setVisibility(record ? View.VISIBLE : View.INVISIBLE);
		buttons.addView(confirm, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setPatternCallback(PatternCallback callback) {
		patternCallback = callback;
	}

	public void setCancelCallback(CancelCallback callback) {
		cancelCallback = callback;
	}

	public void setConfirmCallback(ConfirmCallback callback) {
		confirmCallback = callback;
	}

	/**
	 * The grid holds a single listener, so this replaces the PatternListener installed in record
	 * mode.
	 */
	public void setOnPatternListener(OnPatternListener listener) {
		patternView.setOnPatternListener(listener);
	}

	public LockPatternView getPatternView() {
		return patternView;
	}

	public void showMessage(String text, int color) {
		messageView.setText(text);
		messageView.setTextColor(color);
	}

	/** After the first drawing: a second later, message 291 asks for it again. */
	void startRetryDelay() {
		handler.sendEmptyMessageDelayed(291, 1000L);
	}
}
