/*
 * Gives a view group a layout animation in which each child fades in over 100 ms while sliding 200
 * ms into place from the chosen side. The slide starts one full width or height away, relative to
 * the child itself. Direction takes the constants below; any value other than top, bottom or left
 * slides in from the right. Children start in turn, offset by a quarter of the animation's length.
 */
package com.jalvivia.android;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class UIHelper {

	static final public int top = 1;
	static final public int bottom = 2;
	static final public int left = 3;
	static final public int right = 4;
	
	static public void setSlideDirection(ViewGroup v, int direction) {
		float fromX = 0.0f;
		float fromY = 0.0f;

		AnimationSet set = new AnimationSet(true);
		
		Animation fadeAnimate = new AlphaAnimation(0.0f, 1.0f);
		fadeAnimate.setDuration(100);
		set.addAnimation(fadeAnimate);

		// Example: left sets fromX to -1.0, so each child starts one of its own widths to the left
		// and moves to 0.
		switch (direction) {
			case top:
				fromY = -1.0f;
				break;
			case bottom:
				fromY = 1.0f;
				break;
			case left:
				fromX = -1.0f;
				break;
			default:
				fromX = 1.0f;
				break;
		}
		Animation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0.0f,
				  Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0.0f);

		animate.setDuration(200);
		set.addAnimation(animate);
		// The set takes its length from its longest child, 200 ms, so each child starts 0.25 × 200
		// = 50 ms after the one before.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
			v.setLayoutAnimation(controller);
	}
	
}
