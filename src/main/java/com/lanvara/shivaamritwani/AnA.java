package com.lanvara.shivaamritwani;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Crash report screen: shows the report that CrashReportHandler passes in the extra "error".
 */
public class AnA extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A failure while showing the report is printed, not thrown, so this screen does not crash
		// over it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aan);
		try {
			((TextView) findViewById(R.id.tvError)).setText(getIntent().getStringExtra("error"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
