/*
 * Drives the player screen MPA through PlayerTestBase, where the three tracks last 5:00, 4:00 and
 * 1:02:05, every other sound lasts 2 s, and idle moves the main looper's clock. It checks titles
 * and times, layouts at five smallest widths, play, pause and stop, wrap-around on previous, next
 * and track end, and seeking with the bar. It also covers pausing and resuming around phone calls,
 * the ongoing notification, home and back. Sounds are read from MPA's MediaPlayer fields by name.
 */
package com.lanvara.shivaamritwani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;

public class PlayerTest extends PlayerTestBase {

	@Test
	public void tappingARowPlaysThatTrackWithItsTitleAndTimes() {
		openPlayer(1);
		assertTrue(sound("mainPlayer").isPlaying());
		// After 65 s of the 240000 ms Aarti, the current time is 01:05 and the bar shows 65000 *
		// 100 / 240000 = 27.08, truncated to 27.
		idle(65000);
		assertEquals("श्री शिवजी आरती", text(R.id.tvST));
		assertEquals("04:00", text(R.id.tvTT));
		assertEquals("01:05", text(R.id.tvCT));
		assertEquals(27, ((SeekBar) player.findViewById(R.id.spb)).getProgress());
	}

	@Test
	public void everyScreenWidthGetsAWorkingPlayerLayout() {
		for (int width : new int[] { 320, 360, 480, 600, 720 }) {
			// Each width gets its own configuration, and openPlayer builds a fresh list and player
			// for it.
			RuntimeEnvironment.setQualifiers("sw" + width + "dp");
			openPlayer(0);
			assertEquals(width, player.getResources().getConfiguration().smallestScreenWidthDp);
			// Waits past the two seconds after which the effect icons appear.
			idle(2100);
			assertEquals("श्री शिवजी अमृतवाणी", text(R.id.tvST));
			assertEquals(View.VISIBLE, player.findViewById(R.id.flowericon).getVisibility());
			// The flower views run from fl0 to fl50, so each width's layout must contain fl50.
			assertNotNull(player.findViewById(R.id.fl50));
		}
	}

	@Test
	public void playPausesAndResumesAndStopReturnsToTheFirstTrack() {
		openPlayer(2);
		idle(3000);
		click(R.id.btnPlay);
		assertFalse(sound("mainPlayer").isPlaying());
		// The static flag is cleared along with the sound; the lyrics screens read it.
		assertFalse(MPA.mainPlaying);
		assertEquals(R.drawable.btn_play, shadowOf(player.findViewById(R.id.btnPlay).getBackground()).getCreatedFromResId());
		click(R.id.btnPlay);
		assertTrue(sound("mainPlayer").isPlaying());
		assertEquals(R.drawable.btn_pause, shadowOf(player.findViewById(R.id.btnPlay).getBackground()).getCreatedFromResId());

		click(R.id.btnStop);
		// Stop returns to the first track with zeroed times and hides the mini and stop buttons.
		idle(1000);
		assertFalse(sound("mainPlayer").isPlaying());
		assertEquals("श्री शिवजी अमृतवाणी", text(R.id.tvST));
		assertEquals("00:00", text(R.id.tvCT));
		assertEquals("00:00", text(R.id.tvTT));
		assertEquals(View.INVISIBLE, player.findViewById(R.id.btnMini).getVisibility());
		assertEquals(View.INVISIBLE, player.findViewById(R.id.btnStop).getVisibility());
	}

	@Test
	public void playAfterStopRestartsTheFirstTrack() {
		openPlayer(1);
		idle(5000);
		click(R.id.btnStop);
		// Play after stop starts the first track (5:00), whichever track was playing before.
		click(R.id.btnPlay);
		idle(200);
		assertTrue(sound("mainPlayer").isPlaying());
		assertEquals("05:00", text(R.id.tvTT));
		assertEquals("00:00", text(R.id.tvCT));
		assertEquals(View.VISIBLE, player.findViewById(R.id.btnStop).getVisibility());
	}

	@Test
	public void previousAndNextWrapAtBothEnds() {
		openPlayer(0);
		// Prev from the first track wraps to the last one, the Chalisa, whose 1:02:05 total shows
		// hours; next then wraps back.
		click(R.id.btnPrev);
		idle(200);
		assertEquals("श्री शिवजी चालीसा", text(R.id.tvST));
		assertEquals("1:02:05", text(R.id.tvTT));
		click(R.id.btnNxt);
		idle(200);
		assertEquals("श्री शिवजी अमृतवाणी", text(R.id.tvST));
		click(R.id.btnNxt);
		idle(200);
		assertEquals("श्री शिवजी आरती", text(R.id.tvST));
		click(R.id.btnPrev);
		idle(200);
		assertEquals("05:00", text(R.id.tvTT));
		assertTrue(sound("mainPlayer").isPlaying());
	}

	@Test
	public void aTrackThatEndsStartsTheNextAndTheLastWrapsToTheFirst() {
		openPlayer(1);
		// Waiting 200 ms past the Aarti's end lets its completion start the Chalisa at 00:00.
		idle(TRACK_MS[1] + 200);
		assertEquals("श्री शिवजी चालीसा", text(R.id.tvST));
		assertEquals("00:00", text(R.id.tvCT));
		// 99 % leaves 1 % of 3725000, that is 37250 ms; the idle covers that plus 300 ms, so the
		// last track ends and playback wraps to track 0.
		seekTo(99);
		idle(TRACK_MS[2] / 100 + 300);
		assertEquals("श्री शिवजी अमृतवाणी", text(R.id.tvST));
		assertEquals("05:00", text(R.id.tvTT));
		assertTrue(sound("mainPlayer").isPlaying());
	}

	@Test
	public void draggingTheSeekBarSeeksToThatShareOfTheTrack() {
		openPlayer(0);
		// 50 % of 300000 ms is 150000 ms, shown as 02:30.
		seekTo(50);
		idle(100);
		assertEquals("02:30", text(R.id.tvCT));
		assertEquals(50, ((SeekBar) player.findViewById(R.id.spb)).getProgress());
	}

	@Test
	public void timesFromAnHourOnShowHoursAndTheBarShowsTheWholePercent() {
		openPlayer(2);
		seekTo(33);
		idle(100);
		// 33 % of 1:02:05 is 1229250 ms: 20:29, and the bar shows no more than 33.
		assertEquals("1:02:05", text(R.id.tvTT));
		assertEquals("20:29", text(R.id.tvCT));
		assertEquals(33, ((SeekBar) player.findViewById(R.id.spb)).getProgress());
		// 1229250 + 40000 = 1269250 ms gives 21:09, and 126925000 / 3725000 = 34.07 gives 34 on
		// the bar.
		idle(40000);
		assertEquals("1:02:05", text(R.id.tvTT));
		assertEquals("21:09", text(R.id.tvCT));
		assertEquals(34, ((SeekBar) player.findViewById(R.id.spb)).getProgress());
	}

	@Test
	public void aPhoneCallPausesTheSoundsAndTheEndOfTheCallResumesThem() {
		openPlayer(0);
		click(R.id.btnBell);
		// The shadow hands the call state to the player's listener right away, so the assertions
		// can follow at once.
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(sound("mainPlayer").isPlaying());
		assertFalse(sound("bellRingPlayer").isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(sound("mainPlayer").isPlaying());
		assertTrue(sound("bellRingPlayer").isPlaying());
	}

	@Test
	public void afterACallOnlyWhatTheUserHadOnResumes() {
		openPlayer(0);
		click(R.id.btnBell);
		// The user paused the main track before the call, so when the call ends only the bell,
		// which was still on, resumes.
		click(R.id.btnPlay);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(sound("bellRingPlayer").isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(sound("mainPlayer").isPlaying());
		assertTrue(sound("bellRingPlayer").isPlaying());
	}

	@Test
	public void theNotificationLeadsBackToThePlayerAndBackRemovesIt() {
		openPlayer(0);
		NotificationManager manager = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
		// The player posts its notification with id 1; back removes that same id.
		Notification notification = shadowOf(manager).getNotification(1);
		assertNotNull(notification);
		assertEquals("Shiva Amritwani", shadowOf(notification).getContentTitle().toString());
		assertEquals(player.getString(R.string.str_nct), shadowOf(notification).getContentText().toString());
		assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
		// FLAG_NO_CLEAR keeps the notification from being removed by clearing all notifications.
		assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
		Intent back = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MPA.class.getName(), back.getComponent().getClassName());
		// With SINGLE_TOP, a player already on top receives the intent instead of a second player
		// being created.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

		player.onBackPressed();
		assertNull(shadowOf(manager).getNotification(1));
	}

	@Test
	public void homeGoesToTheLauncherAndPlaybackGoesOn() {
		openPlayer(0);
		click(R.id.btnMini);
		Intent home = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Pausing and stopping without finishing stands for the app going to the background;
		// playback must go on.
		controller.pause().stop();
		idle(1000);
		assertFalse(player.isFinishing());
		assertTrue(sound("mainPlayer").isPlaying());
	}

	@Test
	public void backFromThePlayerStopsEverySoundAndReturnsToTheList() {
		openPlayer(0);
		click(R.id.btnBell);
		click(R.id.bellicon);
		player.onBackPressed();
		assertTrue(player.isFinishing());
		assertFalse(sound("mainPlayer").isPlaying());
		assertFalse(sound("bellRingPlayer").isPlaying());
		assertFalse(sound("bellPlayer").isPlaying());
		assertEquals(R.anim.s_left_in, shadowOf(player).getPendingTransitionEnterAnimationResourceId());
		// Destroying the activity must release all seven players; END is the state after release.
		controller.pause().stop().destroy();
		for (String field : List.of("mainPlayer", "bellPlayer", "secondBellPlayer", "conchPlayer", "rainPlayer", "shrutiPlayer", "bellRingPlayer")) {
			assertEquals(field, ShadowMediaPlayer.State.END, shadowOf(sound(field)).getState());
		}
	}

	/** Drags the seek bar to a percent, as the framework reports a drag to its listener. */
	private void seekTo(int percent) {
		SeekBar bar = player.findViewById(R.id.spb);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// The start and stop tracking calls around setProgress are the callbacks a finger drag
		// would produce; the player takes the seek from them.
		listener.onStartTrackingTouch(bar);
		bar.setProgress(percent);
		listener.onStopTrackingTouch(bar);
	}
}
