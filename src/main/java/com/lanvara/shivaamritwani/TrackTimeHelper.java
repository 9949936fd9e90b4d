package com.lanvara.shivaamritwani;

import java.util.Locale;

/**
 * Converts the player's milliseconds to the shown time text and to the seek bar's 0..100 percent,
 * and back.
 */
public class TrackTimeHelper {

	/**
	 * "mm:ss" below an hour, "h:mm:ss" from one hour on. For example, 65000 gives "01:05".
	 */
	public String formatTime(long ms) {
		// Milliseconds are cut, not rounded, so 65999 still shows 01:05.
		long totalSeconds = ms / 1000;
		long hours = totalSeconds / 3600;
		long minutes = totalSeconds % 3600 / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/**
	 * The whole percent played; 0 while the total is not known.
	 */
	public int toProgress(long currentMs, long totalMs) {
		if (totalMs <= 0) {
			return 0;
		}
		// Multiplying before dividing keeps the whole percent exact: 1229250 of 3725000 gives 33.
		return (int) (currentMs * 100 / totalMs);
	}

	/**
	 * The milliseconds at a 0..100 percent of the track, for seekTo.
	 */
	public int toPosition(int percent, int totalMs) {
		// Widened to long first, because an int totalMs * 100 overflows on tracks past 21474836
		// ms.
		return (int) ((long) totalMs * percent / 100);
	}
}
