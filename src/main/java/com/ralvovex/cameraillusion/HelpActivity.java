/*
 * Builds the help screen in code with no layout file: ActivityStyler.apply runs on the activity,
 * then the help string goes into an 18sp TextView padded by 16 pixels, wrapped in a ScrollView.
 */
package com.ralvovex.cameraillusion;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the help text, scrolled when it is longer than the screen.
 */
public class HelpActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        com.ralvovex.camera2.ActivityStyler.apply(this);

        TextView helpView = new TextView(this);
        helpView.setText(R.string.help_text);
        helpView.setTextSize(18);
        helpView.setPadding(16, 16, 16, 16);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(helpView);
        setContentView(scroll);
    }
}
