/*
 * Base for app activities that sets the title in the light typeface when created and offers a
 * casting findViewById.
 */
package com.welratro.holoku;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

public abstract class BaseActivity extends AppCompatActivity {

    protected final <E extends View> E findView(int resourceId) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is assigned.
        return (E) findViewById(resourceId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpannableString title = new SpannableString(getTitle());
        title.setSpan(new CustomTypefaceSpan(null, App.Font.LIGHT.typeface), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setTitle(title);
    }
}
