package com.BraleVik.PhotoCollage.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that is drawn darker while it is pressed.
 */
public class ClickEffectImageView extends ImageView {
	private static final int PRESSED_COLOR = Color.argb(100, 0, 0, 0);

	public ClickEffectImageView(Context context) {
		super(context);
	}

	public ClickEffectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed())
			setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
		else
			clearColorFilter();
	}
}
