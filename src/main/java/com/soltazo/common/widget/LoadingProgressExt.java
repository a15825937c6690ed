/*
 * Hides every Activity's loading indicator in one call, through the package-private
 * LoadingView.hideAll.
 */
package com.soltazo.common.widget;

/**
 * Ends the loading shown while several uploads run, once the last of them is done.
 */
public class LoadingProgressExt {

	/** Hides the LoadingView indicator, whichever Activity shows it. */
	public static void dismiss() {
		LoadingView.hideAll();
	}
}
