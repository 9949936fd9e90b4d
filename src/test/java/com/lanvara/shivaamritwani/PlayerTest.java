package com.lanvara.shivaamritwani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import org.junit.Test;

public class PlayerTest extends PlayerTestBase {

	@Test
	public void tappingARowPlaysThatTrackWithItsTitleAndTimes() {
		openPlayer(1);
		assertTrue(sound("mainPlayer").isPlaying());
		idle(65000);
		assertEquals("श्री शिवजी आरती", text(R.id.tvST));
		assertEquals("04:00", text(R.id.tvTT));
		assertEquals("01:05", text(R.id.tvCT));
		assertEquals(27, ((SeekBar) player.findViewById(R.id.spb)).getProgress());
	}
}
