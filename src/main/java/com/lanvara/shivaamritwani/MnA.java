/*
 * Menu screen with two buttons: share sends a plain-text message with the app name and a store
 * page address built from the package name, and rate opens the market details page for the same
 * package. Back closes the screen with a slide transition.
 */
package com.lanvara.shivaamritwani;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Menu screen opened from the list's action bar: share the app or rate it in the store.
 */
public class MnA extends Activity {

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first, so the transition set on the next line
		// applies to this closing; ListScreenTest expects s_left_in.
		super.onBackPressed();
		overridePendingTransition(R.anim.s_left_in, R.anim.s_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler for every thread, with this activity as the
		// handler's context.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
		setContentView(R.layout.amu);

		findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)
							+ "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
					// The chooser makes the user pick a target on each share; if nothing can take
					// the intent, ActivityNotFoundException is caught.
					startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The market: scheme resolves only if a store app is present; otherwise the
					// exception is caught and only printed, so the tap does nothing.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
