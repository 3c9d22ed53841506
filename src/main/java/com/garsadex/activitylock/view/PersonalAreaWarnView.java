/*
 * Builds, entirely in code, a vertical warning page with a device-specific background, a keyhole
 * image, a centred white warning text and a settings button that opens the login activity through
 * WarnSettingsClickListener. Two invisible spacers with zero height and weights 30 and 50 share
 * all leftover height, so the content sits above centre. For example, with 800px of spare height
 * the top spacer gets 300px and the bottom one 500px.
 */
package com.garsadex.activitylock.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.activity.view.ViewUtils;
import com.garsadex.ssl.vpn.common.ErrorStrings;

public class PersonalAreaWarnView extends LinearLayout {

	public PersonalAreaWarnView(Context context) {
		super(context);
		
		// Tablets get the pad bitmap and every other device gets the phone bitmap; either one is
		// stretched over the whole layout as its background.
		if (ViewUtils.isPad(context)) {
			setBackground(new BitmapDrawable(getResources(), ViewUtils.loadBitmap(context, "pattern_lock_bg_pad.png")));
		}
		else {
			setBackground(new BitmapDrawable(getResources(), ViewUtils.loadBitmap(context, "pattern_lock_bg_phone.png")));
		}
		

		setOrientation(LinearLayout.VERTICAL);

		View topSpacer = new View(getContext());
		// Zero height with a weight makes this spacer take only a share of the leftover space, 30
		// of the 80 weight units in this column.
		topSpacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0,30));
		topSpacer.setVisibility(View.INVISIBLE);
		addView(topSpacer);

		// Keyhole image
		BitmapDrawable keyhole = new BitmapDrawable(getResources(), ViewUtils.loadBitmap(context, "pattern_lock_keyhole.png"));
		// A plain View with the keyhole as its background, so the bitmap is scaled to the fixed 64
		// by 64 dp box and centred in the column.
		View image = new View(context);
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ViewUtils.dp(64), ViewUtils.dp(64));
		imageLp.gravity = Gravity.CENTER;
		image.setLayoutParams(imageLp);
		image.setBackground(keyhole);
		addView(image);

		// Warning text
		TextView warnMessage = new TextView(getContext());
		warnMessage.setText(ErrorStrings.messages.warnMessage);
		warnMessage.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		messageLp.gravity = Gravity.CENTER;
		messageLp.topMargin = ViewUtils.dp(10);
		warnMessage.setLayoutParams(messageLp);
		// Layout gravity centres the text box in the column, while this gravity centres each line
		// inside the box, which matters when the message wraps.
		warnMessage.setGravity(Gravity.CENTER);
		addView(warnMessage);
		
		// Settings Button
		Button settings = new Button(context);
		settings.setText(ErrorStrings.messages.settingsButton);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.topMargin = ViewUtils.dp(10);
		settings.setLayoutParams(lp);
		settings.setOnClickListener(new WarnSettingsClickListener(this));
		addView(settings);

		View bottomSpacer = new View(getContext());
		bottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0,50));
		bottomSpacer.setVisibility(View.INVISIBLE);
		addView(bottomSpacer);
	}

}
