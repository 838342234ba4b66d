/*
 * Shows the about screen: it loads the about layout, restyles its text with spans, and offers two
 * click actions, one opening the app's store page and one closing the screen. The bold and black
 * typefaces it uses come from App.Font, which App.onCreate fills in.
 */
package com.welratro.holoku;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutActivity extends Activity {

    @NonNull
    public static Intent newIntent(@NonNull final Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        TextView aboutText = (TextView) findViewById(R.id.about_text);
        // Links in the text take the dark blue color, and line height is 1.2 times normal.
        aboutText.getPaint().linkColor = getResources().getColor(R.color.dark_blue);
        aboutText.setLineSpacing(0, 1.2f);

        String aboutTextContent = aboutText.getText().toString();
        // The pattern runs from the version label up to the last colon on the same line, since the
        // dot does not match line breaks; each match is set bold.
        String versionStart = getString(R.string.about_text_version) + ".*:";
        String whatsNewString = getString(R.string.about_text_whats_new);
        SpannableString spannableString = new SpannableString(aboutTextContent);
        Pattern pattern = Pattern.compile(versionStart);
        Matcher matcher = pattern.matcher(aboutTextContent);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", App.Font.BOLD.typeface);
            spannableString.setSpan(typefaceSpan, start, end, 0);
        }
        // The about text must contain the what's-new string: if it is missing, indexOf gives -1
        // and setSpan rejects the range.
        int whatsNewIndex = aboutTextContent.indexOf(whatsNewString);
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", App.Font.BLACK.typeface);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.dark_blue));
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
        // The heading gets three spans over the same range: black typeface, 1.5 times the size,
        // and dark blue.
        spannableString.setSpan(typefaceSpan, whatsNewIndex, whatsNewIndex + whatsNewString.length(), 0);
        spannableString.setSpan(sizeSpan, whatsNewIndex, whatsNewIndex + whatsNewString.length(), 0);
        spannableString.setSpan(colorSpan, whatsNewIndex, whatsNewIndex + whatsNewString.length(), 0);
        aboutText.setText(spannableString);
    }

    public void launchMarket(View view) {
        String packageName = "com.welratro.holoku";
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarketIntent = new Intent(Intent.ACTION_VIEW, uri);

        // With no app to handle market links, startActivity throws and a short toast is shown
        // instead.
        try {
            startActivity(goToMarketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(AboutActivity.this,
                    getString(R.string.cant_launch_play_store),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void dismiss(View view) {
        finish();
    }
}
