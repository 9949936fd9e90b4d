package com.lanvara.shivaamritwani;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Describes the raw sounds to Robolectric's media player (each track with its own length, found by
 * its offset in the resource package), and opens the player as the list screen does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
	/** Amritwani 5:00, Aarti 4:00, Chalisa 1:02:05; every other sound 2 s. */
	static final int[] TRACK_MS = { 300000, 240000, 3725000 };
	static final int[] TRACK_RAW = { R.raw.shiv_amritvaani, R.raw.jai_shiv_onkara, R.raw.shri_shiv_chalisa };

	ActivityController<MPA> controller;
	MPA player;

	@Before
	public void describeMedia() throws Exception {
		// All raw sounds are read from one package file, so naming each source by its offset gives
		// every sound its own key.
		DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
		String[] sources = new String[3];
		for (int i = 0; i < 3; i++) {
			AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(TRACK_RAW[i]);
			// The same key the transform gives, so the provider below can match it.
			sources[i] = "raw@" + afd.getStartOffset();
			afd.close();
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			for (int i = 0; i < 3; i++) {
				if (source.equals(DataSource.toDataSource(sources[i]))) {
					return new ShadowMediaPlayer.MediaInfo(TRACK_MS[i], 0);
				}
			}
			// Every other source, bells, conch and the rest, lasts 2 s.
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		// The player's settings are static and outlive an activity, as in one app process.
		ReflectionHelpers.setStaticField(MPA.class, "slideDelay", 5000L);
		ReflectionHelpers.setStaticField(MPA.class, "bgmIndex", 0);
		ReflectionHelpers.setStaticField(MPA.class, "languageIndex", 0);
	}

	/** Taps a row of the list screen and creates the player from the intent it sends. */
	MPA openPlayer(int row) {
		MA list = Robolectric.buildActivity(MA.class).setup().get();
		// The click runs the list's own handler, so the player gets the intent the app builds.
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(row);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// setup runs create, start and resume. The controller is kept so tests can pause, stop or
		// destroy later.
		controller = Robolectric.buildActivity(MPA.class, intent).setup();
		player = controller.get();
		return player;
	}

	MediaPlayer sound(String field) {
		return ReflectionHelpers.getField(player, field);
	}

	String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	void click(int id) {
		player.findViewById(id).performClick();
	}

	/** Taps the image once the player's one-second tap guard has passed; returns the touch menu. */
	Dialog touchMenu() {
		idle(1000);
		click(R.id.ivWallMP);
		return ShadowDialog.getLatestDialog();
	}

	static void idle(long ms) {
		// Runs what falls due on the main looper over ms, moving the clock that far.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}
}
