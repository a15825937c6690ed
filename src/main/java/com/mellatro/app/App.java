/*
 * Application subclass whose startup does only the default Application work.
 */
package com.mellatro.app;

import android.app.Application;

public class App extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
