package com.lanvara.shivaamritwani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends PlayerTestBase {

	/**
	 * Robolectric's spinner shadow would also call the listener inside setSelection; with this
	 * switch a selection reaches the listener only through the next layout pass, as on a device.
	 */
	@Before
	public void realSpinnerSelection() {
		// Set before any spinner is created in the test.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinnerSelection() {
		// Cleared so other test classes keep the shadow's default behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void settingsPickBackgroundSoundTrackAndLanguage() {
		openPlayer(0);
		Dialog settings = openSettings();
		choose(settings, R.id.bgm, "Shruti");
		assertBackground(false, true);

		choose(settings, R.id.trs, "Shivaji Chalisa");
		assertTrue(sound("mainPlayer").isPlaying());
		assertEquals(TRACK_MS[2], sound("mainPlayer").getDuration());
		assertEquals("श्री शिवजी चालीसा", text(R.id.tvST));

		choose(settings, R.id.sl, "English");
		assertEquals("Shri Shivaji Chalisa", text(R.id.tvST));
		settings.findViewById(R.id.btndone).performClick();
		assertFalse(settings.isShowing());
	}

	@Test
	public void backgroundSoundsReplaceEachOtherAndStayChosen() {
		openPlayer(0);
		Dialog settings = openSettings();
		choose(settings, R.id.bgm, "Rain");
		assertBackground(true, false);
		choose(settings, R.id.bgm, "Shruti");
		assertBackground(false, true);
		settings.findViewById(R.id.btndone).performClick();

		// The wallpaper tap pauses every sound; the settings button resumes the chosen one.
		settings = openSettings();
		assertEquals("Shruti", ((Spinner) settings.findViewById(R.id.bgm)).getSelectedItem());
		assertBackground(false, true);
		choose(settings, R.id.bgm, "Rain");
		assertBackground(true, false);
		choose(settings, R.id.bgm, "None");
		assertBackground(false, false);
	}

	/** The spinner shows the playing track, and that selection does not start it again. */
	@Test
	public void thePlayingTrackGoesOnWhenSettingsOpen() {
		openPlayer(1);
		// 30 s of play, so a position of at least 30000 proves that opening settings did not
		// restart the track.
		idle(30000);
		Dialog settings = openSettings();
		assertEquals("Shivaji Aarti", ((Spinner) settings.findViewById(R.id.trs)).getSelectedItem());
		assertEquals(TRACK_MS[1], sound("mainPlayer").getDuration());
		assertTrue(sound("mainPlayer").getCurrentPosition() >= 30000);
		assertEquals("श्री शिवजी आरती", text(R.id.tvST));
	}

	@Test
	public void languageIsKeptForTheNextLaunch() {
		openPlayer(0);
		choose(openSettings(), R.id.sl, "English");
		relaunch();
		assertEquals("Shri Shivaji Amritwani", text(R.id.tvST));

		Dialog settings = openSettings();
		assertEquals("English", ((Spinner) settings.findViewById(R.id.sl)).getSelectedItem());
		choose(settings, R.id.sl, "Hindi");
		relaunch();
		assertEquals("श्री शिवजी अमृतवाणी", text(R.id.tvST));
	}

	/** Taps the wallpaper (after its 1 s tap guard), then the touch dialog's settings button. */
	private Dialog openSettings() {
		touchMenu().findViewById(R.id.btnset).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		assertTrue(settings.isShowing());
		assertTrue(settings.findViewById(R.id.sl) instanceof Spinner);
		// Lets layout deliver the spinners' initial selections before a test chooses, so they are
		// not taken for its pick.
		idle(200);
		return settings;
	}

	/** Selects the entry showing this text, lets layout deliver it and the title tick run. */
	private void choose(Dialog settings, int spinnerId, String entry) {
		Spinner spinner = settings.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (entry.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				idle(200);
				return;
			}
		}
		// The text must match an entry exactly.
		throw new AssertionError("no entry " + entry);
	}

	private void assertBackground(boolean rain, boolean shruti) {
		assertEquals("rain", rain, sound("rainPlayer").isPlaying());
		assertEquals("shruti", shruti, sound("shrutiPlayer").isPlaying());
	}

	/** The process ends after onPause and onStop; a new one starts the player again. */
	private void relaunch() {
		// Pause then stop, as when the user leaves; the language must be saved by then.
		controller.pause().stop();
		// Statics outlive the activity in one test JVM; resetting them to 0 means a kept language
		// must come from saved state.
		ReflectionHelpers.setStaticField(MPA.class, "languageIndex", 0);
		ReflectionHelpers.setStaticField(MPA.class, "bgmIndex", 0);
		openPlayer(0);
		idle(200);
	}
}
