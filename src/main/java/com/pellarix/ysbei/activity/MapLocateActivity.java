package com.pellarix.ysbei.activity;

import android.os.Bundle;

import com.pellarix.ysbei.R;

/**
 * Picks the store's place from the device's location.
 */
public class MapLocateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_locate);
        actionBarsetTitle("选择位置");
        actionBarShowLeftArrow(true);
    }
}
