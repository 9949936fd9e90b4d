/*
 * Checks the lyrics screens reached by tapping the player's title. The Hindi screens LHA2 and LHA3
 * and the English screens LEA2 and LEA3 follow the current track and the language chosen in the
 * settings dialog. Track 0 opens no screen. Each screen's scroll view moves only while the static
 * MPA.mainPlaying is true. PlayerTestBase opens the player, and tapTitle builds whichever screen
 * class the player's intent names.
 */
package com.lanvara.shivaamritwani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class LyricsTest extends PlayerTestBase {

	@Test
	public void tappingTheAartiTitleShowsItsLyricsScrollingWhileItPlays() {
		openPlayer(1);
		idle(1000);
		Activity lyrics = tapTitle();
		assertShows(lyrics, LHA2.class, "श्री शिवजी आरती", "ॐ जय शिव ओंकारा");
		assertTrue(sound("mainPlayer").isPlaying());
		idle(2000);
		// After two seconds of playback, the view has scrolled down from the top.
		assertTrue(scrollOf(lyrics).getScrollY() > 0);
	}

	@Test
	public void theTitleOpensTheLyricsOfTheTrackInTheChosenLanguage() {
		openPlayer(2);
		idle(1000);
		assertShows(tapTitle(), LHA3.class, "श्री शिवजी चालीसा", "जय गणेश गिरिजा सुवन");
		chooseEnglish();
		assertShows(tapTitle(), LEA3.class, "Shri Shivaji Chalisa", "Jai Ganesh Girija Suvan");
		// Prev moves from the Chalisa to the Aarti; the idle lets the change settle before the
		// title is tapped.
		click(R.id.btnPrev);
		idle(200);
		assertShows(tapTitle(), LEA2.class, "Shri Shivaji Aarti", "Om Jai Shiv Omkara");
		click(R.id.btnPrev);
		idle(200);
		click(R.id.llST);
		// After a second prev the player is on track 0, which has no lyrics screen, so the tap
		// starts nothing.
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	@Test
	public void everyLyricsScreenScrollsOnlyWhileTheTrackPlays() {
		for (Class<? extends Activity> screen : List.of(LHA2.class, LHA3.class, LEA2.class, LEA3.class)) {
			// The screen is built without the player, so its scrolling depends only on the static
			// flag set below.
			ScrollView scroll = scrollOf(Robolectric.buildActivity(screen).setup().get());
			MPA.mainPlaying = true;
			idle(1000);
			int y = scroll.getScrollY();
			// At one step of 1 px per 200 ms, 1000 ms gives at most 5 steps, hence 1..5.
			assertTrue(screen.getSimpleName() + " scrolls at most 1 px each 200 ms: " + y, y > 0 && y <= 5);
			MPA.mainPlaying = false;
			idle(1000);
			// While the flag is false, the position must stay exactly where it was.
			assertEquals(screen.getSimpleName(), y, scroll.getScrollY());
			MPA.mainPlaying = true;
			idle(1000);
			assertTrue(screen.getSimpleName(), scroll.getScrollY() > y);
		}
	}

	/** Taps the title and creates the screen from the intent the player sends. */
	private Activity tapTitle() {
		click(R.id.llST);
		Intent intent = shadowOf(player).getNextStartedActivity();
		try {
			// The class comes from the intent's component name, so callers get the screen class
			// the player chose.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void assertShows(Activity lyrics, Class<?> screen, String heading, String firstWords) {
		assertEquals(screen, lyrics.getClass());
		TextView[] texts = { lyrics.findViewById(R.id.tvLyricsHh), lyrics.findViewById(R.id.tvLyricsEh) };
		// Hindi screens have tvLyricsHh and English screens have tvLyricsEh; the one found holds
		// the heading.
		TextView shown = texts[0] != null ? texts[0] : texts[1];
		assertEquals(heading, shown.getText().toString());
		// The lyrics body is the scroll view's first child.
		TextView body = (TextView) scrollOf(lyrics).getChildAt(0);
		assertTrue(body.getText().toString().contains(firstWords));
	}

	private static ScrollView scrollOf(Activity lyrics) {
		ScrollView hindi = lyrics.findViewById(R.id.h_scroll);
		return hindi != null ? hindi : lyrics.findViewById(R.id.e_scroll);
	}

	private void chooseEnglish() {
		// The touch menu's btnset opens the settings dialog, which getLatestDialog then returns.
		touchMenu().findViewById(R.id.btnset).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		((Spinner) settings.findViewById(R.id.sl)).setSelection(1);
		idle(200);
		settings.findViewById(R.id.btndone).performClick();
	}
}
