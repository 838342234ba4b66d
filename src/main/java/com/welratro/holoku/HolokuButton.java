package com.welratro.holoku;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Custom button class to easily apply the specified font to any buttons with the view
 * definition.
 */
public class HolokuButton extends Button {

	/**
	 * Built from code with no attributes, this keeps the default Button typeface.
	 */
	public HolokuButton(Context context) {
		super(context);
	}

	public HolokuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(context, attrs);
	}

	public HolokuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttributes(context, attrs);
	}

	public void parseAttributes(Context context, AttributeSet attrs) {
		TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.HolokuButton);

		// Without a font attribute in the layout, 1 is passed to App.Font.from.
		int fontFamily = values.getInt(R.styleable.HolokuButton_font, 1);
		Typeface tf = App.Font.from(fontFamily).typeface;
		setTypeface(tf);

		values.recycle(); // Remember to always recycle TypedArrays!
	}

}
