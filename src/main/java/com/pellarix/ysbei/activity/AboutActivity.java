/*
 * Shows the app name from resources and the version from Utils.getVersion. The Up arrow closes the
 * screen through BaseActivity.
 */
package com.pellarix.ysbei.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.utils.Utils;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        actionBarsetTitle("关于我们");
        actionBarShowLeftArrow(true);
        ((TextView) findViewById(R.id.tv_about_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tv_about_version)).setText("版本 " + Utils.getVersion(this));
    }
}
