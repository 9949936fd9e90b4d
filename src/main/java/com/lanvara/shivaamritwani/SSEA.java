/*
 * Splash screen that installs the crash handler, shows the sse layout and finishes itself after
 * splashDelayMillis (2000 ms) through a delayed Handler post.
 */
package com.lanvara.shivaamritwani;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class SSEA extends Activity {

	private static int splashDelayMillis = 2000;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
		setContentView(R.layout.sse);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, splashDelayMillis);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
