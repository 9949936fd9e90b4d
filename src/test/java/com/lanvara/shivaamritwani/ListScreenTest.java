/*
 * Checks the list screen from the launch intent onward. It covers the action bar title, the three
 * rows with texts from the string array st and icons wall01..wall03, and the ad container. It also
 * checks that the menu item opens the menu screen, whose share and rate buttons send the expected
 * intents, and that back from the list shows an exit splash that finishes itself about two seconds
 * later.
 */
package com.lanvara.shivaamritwani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

	/** The app's start: the launcher activity from the manifest, and what its screen shows. */
	@Test
	public void startsAtTheListScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		CharSequence title = activity.getActionBar().getTitle();
		// Printed to the test output only; these lines assert nothing.
		System.out.println("Action bar: " + title);
		ListView list = activity.findViewById(R.id.list);
		String[] titles = activity.getResources().getStringArray(R.array.st);
		int[] icons = { R.drawable.wall01, R.drawable.wall02, R.drawable.wall03 };
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			// A null convertView makes the adapter build a fresh row for each index.
			android.view.View row = list.getAdapter().getView(i, null, list);
			String text = ((TextView) row.findViewById(R.id.lTxt)).getText().toString();
			System.out.println("Row " + i + ": " + text);
			assertEquals(titles[i], text);
			ImageView icon = row.findViewById(R.id.lImg);
			// getCreatedFromResId gives the resource the drawable was loaded from, so icons are
			// compared by resource id and not by pixels.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertEquals(MA.class, launcher);
		// The title is compared with its three leading spaces, as the screen sets it.
		assertEquals("   Shiva Amritwani", title.toString());
		assertTrue(((FrameLayout) activity.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void menuOpensTheMenuScreenWhoseEntriesShareAndRate() {
		MA activity = Robolectric.buildActivity(MA.class).setup().get();
		// clickMenuItem returns true only if the activity handled the item.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.ic_menu));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(MnA.class.getName(), opened.getComponent().getClassName());
		assertEquals(R.anim.s_right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

		MnA menu = Robolectric.buildActivity(MnA.class, opened).setup().get();
		menu.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the original send intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Shiva Amritwani"));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.lanvara.shivaamritwani"));

		menu.findViewById(R.id.btnRate).performClick();
		Intent rate = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.lanvara.shivaamritwani"), rate.getData());

		menu.onBackPressed();
		assertTrue(menu.isFinishing());
		assertEquals(R.anim.s_left_in, shadowOf(menu).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void backFromTheListShowsTheExitSplashThatClosesItself() {
		MA activity = Robolectric.buildActivity(MA.class).setup().get();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		Intent splash = shadowOf(activity).getNextStartedActivity();
		assertEquals(SSEA.class.getName(), splash.getComponent().getClassName());

		SSEA ssea = Robolectric.buildActivity(SSEA.class, splash).setup().get();
		// idleMainLooper moves the clock on and runs the tasks that fall due. Splitting it into
		// 1900 ms and then 200 ms brackets the splash's self-close between 1900 and 2100 ms; a
		// task delayed by 2000 ms, for example, fires in the second step.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertTrue(!ssea.isFinishing());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(ssea.isFinishing());
	}
}
