/*
 * Builds horizontal slide animations for side bars entering and leaving at the right or left edge.
 * Each factory returns a new TranslateAnimation measured in fractions of the parent's width, with
 * an accelerating interpolator and no vertical movement. Show animations slide in from 70% of the
 * width away, and hide animations slide out by the full width.
 */
package com.belbetra.bixi.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationViewHelper {
	static public Animation showRightBarAnim() {
        // Starts 0.7 of the parent's width to the right and ends at the view's own position. With
        // a 1000 px wide parent, the view starts 700 px off to the right and travels left over 200
        // ms.
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +0.7f, Animation.RELATIVE_TO_PARENT, +0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(200);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
	}
	
	/**
	 * The duration is in milliseconds; otherwise this matches the version above.
	 */
	static public Animation showRightBarAnim(int duration) {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +0.7f, Animation.RELATIVE_TO_PARENT, +0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(duration);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
	}
	
	static public Animation hideRightBarAnim() {
        // Moves from the view's position to one full parent width to the right, so a bar at the
        // right edge ends fully off screen. It runs 300 ms, slower than the 200 ms show.
        Animation outToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outToRight.setDuration(300);
        outToRight.setInterpolator(new AccelerateInterpolator());
        return outToRight;
	}
	
	static public Animation showLeftBarAnim() {
        // Mirror of showRightBarAnim: the negative start of -0.7 places the view 70% of the
        // parent's width to the left.
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -0.7f, Animation.RELATIVE_TO_PARENT, +0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(200);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
	}
	
	static public Animation showLeftBarAnim(int duration) {
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -0.7f, Animation.RELATIVE_TO_PARENT, +0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(duration);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
	}
	
	static public Animation hideLeftBarAnim() {
        // Ends one parent width to the left. No animation here calls setFillAfter, so the view's
        // real position is unchanged when it ends, and callers must hide or move the view
        // themselves.
        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outToLeft.setDuration(300);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
	}
}
