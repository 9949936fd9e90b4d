package com.lanvara.shivaamritwani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

public class EffectsTest extends PlayerTestBase {

	/**
	 * Robolectric moves the clock on 15 ms for each frame it draws, so idles overrun a little: by a
	 * frame or so in the 100 ms flame ticks, more over seconds of an animated screen (and opening the
	 * two screens draws frames before the player's timers start).
	 */
	private static final long FLAME_SLACK = 30, SLACK = 250;

	@Test
	public void iconsAppearAfterTwoSecondsAndBellsAndConchSoundWhenTapped() {
		// Taken before opening, because opening the two screens draws frames that already move the
		// clock.
		long opening = SystemClock.uptimeMillis();
		openPlayer(0);
		int[] icons = { R.id.bellicon, R.id.bellicon1, R.id.shankhicon, R.id.flowericon };
		// Idles to SLACK short of two seconds after opening, where the icons must still be hidden.
		// Then 2 * SLACK more puts the clock past the delay.
		idle(opening + 2000 - SLACK - SystemClock.uptimeMillis());
		for (int id : icons) {
			assertEquals(View.INVISIBLE, player.findViewById(id).getVisibility());
		}
		idle(2 * SLACK);
		for (int id : icons) {
			assertEquals(View.VISIBLE, player.findViewById(id).getVisibility());
		}
		click(R.id.bellicon);
		assertPlays("bellPlayer", R.raw.bell);
		assertTrue(player.findViewById(R.id.bellicon).getAnimation() instanceof RotateAnimation);
		click(R.id.bellicon1);
		assertPlays("secondBellPlayer", R.raw.bell);
		assertTrue(player.findViewById(R.id.bellicon1).getAnimation() instanceof RotateAnimation);
		click(R.id.shankhicon);
		assertPlays("conchPlayer", R.raw.conch_sound);
		assertTrue(player.findViewById(R.id.shankhicon).getAnimation() instanceof ScaleAnimation);
	}

	@Test
	public void bellToggleRingsInALoopWithAShakingBellUntilTappedAgain() {
		openPlayer(0);
		View bell = player.findViewById(R.id.ivBell);
		click(R.id.btnBell);
		assertEquals("img_s_bell_p", image(R.id.btnBell));
		assertEquals(View.VISIBLE, bell.getVisibility());
		assertEquals(Animation.INFINITE, bell.getAnimation().getRepeatCount());
		// Waits well past the 2 s sound, so it must still be playing only because it loops.
		idle(5000); // the sound lasts 2 s
		assertPlays("bellRingPlayer", R.raw.bell_ring);

		click(R.id.btnBell);
		assertEquals("img_s_bell", image(R.id.btnBell));
		assertEquals(View.INVISIBLE, bell.getVisibility());
		assertNull(bell.getAnimation());
		assertFalse(sound("bellRingPlayer").isPlaying());
	}

	@Test
	public void lampToggleShowsASwayingLampWithAFlickeringFlame() {
		openPlayer(0);
		idle(2000);
		click(R.id.lamp_icon);
		assertEquals("img_lamp2", image(R.id.lamp_icon));
		assertEquals(View.VISIBLE, player.findViewById(R.id.lamp).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.flame).getVisibility());
		assertTrue(player.findViewById(R.id.ll_lampflame).getAnimation() instanceof SwayAnimation);
		assertFlameCycles();

		click(R.id.lamp_icon);
		assertEquals("img_lamp", image(R.id.lamp_icon));
		assertEquals(View.INVISIBLE, player.findViewById(R.id.lamp).getVisibility());
		assertEquals(View.INVISIBLE, player.findViewById(R.id.flame).getVisibility());
		assertNull(player.findViewById(R.id.ll_lampflame).getAnimation());
		// With the lamp out, the flame frame must stay put for 500 ms, five flame ticks.
		String frame = image(R.id.flame);
		idle(500);
		assertEquals(frame, image(R.id.flame));

		// Lighting again must restart the flicker at the same 100 ms pace, with no second timer
		// left from before.
		click(R.id.lamp_icon);
		assertFlameCycles();
	}

	/** One turn per duration round a circle of 200 px that starts and ends where the lamp stands. */
	@Test
	public void lampSwaysRoundACircleOf200Pixels() {
		openPlayer(0);
		click(R.id.lamp_icon);
		Animation sway = player.findViewById(R.id.ll_lampflame).getAnimation();
		assertEquals(Animation.INFINITE, sway.getRepeatCount());
		// A start time of 0 lets translation sample the sway at chosen times, independent of the
		// clock.
		sway.setStartTime(0);
		float[][] p = new float[9][];
		for (int k = 0; k <= 8; k++) {
			// Nine samples, one for each eighth of a turn from the start offset, so p[0] and p[8]
			// are a full turn apart.
			p[k] = translation(sway, sway.getStartOffset() + k * sway.getDuration() / 8);
		}
		// p[4], half a turn, lies opposite the start at (0, 0), so the centre is its midpoint. For
		// radius 200 that is (0, 200).
		float cx = p[4][0] / 2, cy = p[4][1] / 2;
		for (int k = 0; k <= 8; k++) {
			// Every eighth must lie 200 px from that centre, so the path is a circle and not just
			// an arc.
			assertEquals("eighth " + k, 200, Math.hypot(p[k][0] - cx, p[k][1] - cy), 0.01);
		}
		for (int k : new int[] { 0, 8 }) {
			assertEquals(0, p[k][0], 0.01);
			assertEquals(0, p[k][1], 0.01);
		}
	}

	@Test
	public void flowerShowerFallsUntilTappedAgain() {
		openPlayer(0);
		idle(2000);
		click(R.id.flowericon);
		// MPA.animateFlowers never shows the odd ones of fl17..fl33, so only the others are checked
		for (int i = 0; i <= 50; i++) {
			if (i < 16 || i > 34 || i % 2 == 0) {
				assertEquals("fl" + i, View.VISIBLE, flower(i).getVisibility());
				assertTrue("fl" + i, flower(i).getAnimation() instanceof TranslateAnimation);
			}
		}
		click(R.id.flowericon);
		for (int i = 0; i <= 50; i++) {
			// Putting the shower away hides all 51, the never-shown odd middle ones included.
			assertEquals("fl" + i, View.INVISIBLE, flower(i).getVisibility());
			assertNull("fl" + i, flower(i).getAnimation());
		}
	}

	/** Each shower takes the next of fl01..fl06, which the icon shows once the shower is put away. */
	@Test
	public void flowerImageCyclesThroughSixShowers() {
		openPlayer(0);
		idle(2000);
		for (int shower = 0; shower < 7; shower++) {
			click(R.id.flowericon);
			for (int i = 0; i <= 50; i++) {
				// Shower k uses image fl0(k % 6 + 1), so the seventh shower, k = 6, is back to
				// fl01.
				assertEquals("shower " + shower, "fl0" + (shower % 6 + 1), image(flower(i)));
			}
			click(R.id.flowericon);
			// After shower 5 the icon's preview wraps to fl01.
			assertEquals("fl0" + ((shower + 1) % 6 + 1), image(R.id.flowericon));
		}
	}

	@Test
	public void wallpaperStepsEveryFiveSecondsFromTheTracksImage() {
		long opening = SystemClock.uptimeMillis();
		openPlayer(0);
		// The timer label starts at 5 s, and the wallpaper at the row's own image: row 0 shows
		// wall01.
		assertEquals("5", text(R.id.tv_is));
		assertEquals(0, wallpaper());
		waitForChange(this::wallpaper, 6000);
		// The first step counts from opening, not from when the test starts to wait.
		assertEquals(5000, SystemClock.uptimeMillis() - opening, SLACK);
		assertEquals(1, wallpaper());
		assertStepsAfter(5000);
	}

	@Test
	public void timerTapsStepTheDelayThroughTenTwentyPauseOneThreeFive() {
		openPlayer(0);
		String[] labels = { "10", "20", "||", "1", "3", "5" };
		for (String label : labels) {
			click(R.id.tv_is);
			assertEquals(label, text(R.id.tv_is));
			if (label.equals("||")) {
				int shown = wallpaper();
				// While paused, a full minute passes with no step.
				idle(60000);
				assertEquals(shown, wallpaper());
			} else {
				// Checked twice: the first step counts from the tap, the second from that step, so
				// both must use the new delay.
				assertStepsAfter(Integer.parseInt(label) * 1000);
				assertStepsAfter(Integer.parseInt(label) * 1000);
			}
		}
	}

	@Test
	public void slideshowWrapsFromWall15BackToWall01() {
		openPlayer(2);
		assertEquals(2, wallpaper());
		// From wall03, twelve 5 s steps reach wall15 (index 14) at 60000 ms. The extra 2500 ms
		// keeps clear of either step edge and the slack.
		idle(12 * 5000 + 2500);
		assertEquals(14, wallpaper());
		idle(5000);
		assertEquals(0, wallpaper());
	}

	private void assertPlays(String field, int raw) {
		MediaPlayer mp = sound(field);
		assertTrue(field, mp.isPlaying());
		// The sound must come from that raw resource, not merely be some playing sound.
		assertEquals(field, raw, shadowOf(mp).getSourceResId());
	}

	/**
	 * Seven flame changes show all of f01..f07, each the next frame 100 ms after the last: one timer
	 * moves the flame, also on the first lighting, when onResume's timer is already pending.
	 */
	private void assertFlameCycles() {
		Set<String> seen = new HashSet<>();
		String last = image(R.id.flame);
		for (int change = 0; change < 7; change++) {
			// The 200 ms limit is twice the tick, so a missed tick fails here.
			long waited = waitForChange(() -> image(R.id.flame), 200);
			String frame = image(R.id.flame);
			// The first change is not timed, since it is measured from an arbitrary point in the
			// cycle.
			if (change > 0) {
				// A 100 ms gap means one timer; two pending timers would step the flame about
				// twice as often.
				assertEquals(100, waited, FLAME_SLACK);
				// The frame after f0N is f0(N % 7 + 1), so f07 is followed by f01.
				assertEquals("f0" + ((last.charAt(2) - '0') % 7 + 1), frame);
			}
			seen.add(last = frame);
		}
		assertEquals(Set.of("f01", "f02", "f03", "f04", "f05", "f06", "f07"), seen);
	}

	private static float[] translation(Animation a, long time) {
		Transformation t = new Transformation();
		a.getTransformation(time, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return new float[] { m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y] };
	}

	/** Asserts the wallpaper moves on to the next image ms after the last change or tap. */
	private void assertStepsAfter(long ms) {
		int shown = wallpaper();
		// The limit is ms + 1000, so a step that is late by more than SLACK fails on the timing
		// assert, not the wait.
		assertEquals(ms, waitForChange(this::wallpaper, ms + 1000), SLACK);
		// Steps by one, wrapping from index 14 (wall15) back to 0.
		assertEquals((shown + 1) % 15, wallpaper());
	}

	/** Idles in 5 ms steps until what changes, and returns how long that took. */
	private static long waitForChange(Supplier<Object> what, long limit) {
		Object before = what.get();
		long start = SystemClock.uptimeMillis();
		// The compare uses equals on the first reading, so the supplier must not return null.
		while (what.get().equals(before)) {
			assertTrue("no change in " + limit + " ms", SystemClock.uptimeMillis() - start < limit);
			idle(5);
		}
		return SystemClock.uptimeMillis() - start;
	}

	/** 0 for wall01 .. 14 for wall15. */
	private int wallpaper() {
		String name = image(R.id.ivWallMP);
		// Only wallNN names pass, so a different image fails here instead of parsing to a wrong
		// index.
		assertTrue(name, name.matches("wall\\d\\d"));
		return Integer.parseInt(name.substring(4)) - 1;
	}

	private View flower(int i) {
		// The ids are looked up by name, fl0 to fl50, as separate resources.
		return player.findViewById(player.getResources().getIdentifier("fl" + i, "id", player.getPackageName()));
	}

	private String image(int id) {
		return image(player.findViewById(id));
	}

	/** The name of the drawable resource the view's background was made from. */
	private String image(View view) {
		return player.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
	}
}
