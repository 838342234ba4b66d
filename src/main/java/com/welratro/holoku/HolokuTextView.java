/*
 * A TextView whose typeface is chosen by a custom font attribute in XML and mapped through
 * App.Font.from. Only the two constructors that receive an AttributeSet apply it; one built from
 * code alone keeps the default typeface.
 */
package com.welratro.holoku;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

public class HolokuTextView extends TextView {

    public HolokuTextView(Context context) {
        super(context);
    }

    public HolokuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public HolokuTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    public void parseAttributes(Context context, AttributeSet attrs) {

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HolokuTextView);
        // Reads the font attribute as the code for App.Font.from, using 1 when it is unset.
        setTypeface(App.Font.from(ta.getInt(R.styleable.HolokuTextView_font, 1)).typeface);
        // Returns the TypedArray to the framework for reuse, so ta must not be read after this
        // call.
        ta.recycle();
    }
}
