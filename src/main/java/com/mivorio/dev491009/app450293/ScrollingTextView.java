/*
 * A TextView that always reports itself as focused and ignores focus losses, so focus-driven
 * behaviour such as marquee scrolling keeps running after other views take focus.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

	public ScrollingTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollingTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingTextView(final Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		// Answers true whatever the real focus is, so TextView code that checks focus acts as if
		// this view always has it.
		return true;
	}

	@Override
	protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
		// Only focus gains reach the superclass; a loss is dropped, so TextView never runs its
		// unfocus handling.
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean focused) {
		// Same rule for the window: losing window focus is swallowed and only gaining it is passed
		// on.
		if (focused) {
			super.onWindowFocusChanged(focused);
		}
	}
}
