package com.garsadex.sso;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.garsadex.bugreport.logger.Log;

public class DialogThemeWrapper extends ContextWrapper {

	private int themeResId;
	private Resources.Theme theme;

	/**
	 * Constructor.
	 * 
	 * @param base
	 *            The context to wrap.
	 * @param themeResId
	 *            The dialog theme resource.
	 */
	public DialogThemeWrapper(Context base, int themeResId) {
		super(base);

		this.themeResId = themeResId;
	}

	/**
	 * The theme is created once from this context's resources. Later calls layer the style onto
	 * that same theme, and first tells applyStyle which case applies.
	 */
	private void applyTheme() {
		boolean first = (theme == null);
		if (first) {
			theme = getResources().newTheme();
		}

		applyStyle(theme, themeResId, first);
	}

	/**
	 * Called with the theme resource and whether or not this is the first time
	 * the theme has been applied.
	 */
	protected void applyStyle(Resources.Theme theme, int resid, boolean first) {
		Log.error("ContextDialogThemeWrapper", "apply resid:" + resid);
		// force=true lets this style override attributes already set on the theme.
		theme.applyStyle(resid, true);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}

	/**
	 * Returns the theme, creating and applying it on first use.
	 */
	@Override
	public Resources.Theme getTheme() {
		// Created lazily on first request, from the constructor's resource id.
		if (theme != null) {
			return theme;
		}

		applyTheme();
		return theme;
	}

	/**
	 * Changes the theme resource and applies it to the theme.
	 */
	@Override
	public void setTheme(int resid) {
		Log.error("ContextDialogThemeWrapper", "resid:" + resid);
		themeResId = resid;
		applyTheme();
	}
}
