package com.lanvara.shivaamritwani;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Waves a view around a circle of the given radius in pixels, one full turn per duration. The
 * circle's centre lies radius below the view, so the turn starts and ends where the view stands.
 */
public class SwayAnimation extends Animation {
	private final int radius;

	/**
	 * The view argument is not kept; only the radius is used.
	 */
	public SwayAnimation(View view, int radius) {
		this.radius = radius;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		double angle = 2 * Math.PI * interpolatedTime;
		// Example: radius 200 at interpolatedTime 0.5 gives a translation of (0, 400), the point
		// opposite the start.
		t.getMatrix().setTranslate((float) (radius * Math.sin(angle)), (float) (radius * (1 - Math.cos(angle))));
	}
}
