/*
 * A LinearLayout that reads an animation duration from its XML attributes and loads a fade
 * animation when inflated.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/**
 * A LinearLayout with a configurable animation duration and a fade animation.
 *
 */
public class SlidingPanel extends LinearLayout {
	private int duration = 300;
	private boolean open = false;

	Animation.AnimationListener animationListener = new PanelAnimationListener(this);

	public SlidingPanel (Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 
				0, 0);

		// Index 0 of the SlidingPanel styleable array; if the attribute is absent the 300 default
		// from the field is kept.
		duration = a.getInt(0, 300);

		// The value is already copied into duration, so the TypedArray can be returned to the
		// pool.
		a.recycle();

		animation = AnimationUtils.loadAnimation(context, R.anim.fade);

		String message = "SlidingPanel construct isOpen: " + open;
	}

    /**
     * Field initializers run before the constructor body wherever they are written, so this null
     * is set first and the animation loaded in the constructor is kept.
     */
    private Animation animation = null;
}
