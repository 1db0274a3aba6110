/*
 * Shows a fixed policy screen from its layout, with a back arrow and the title 招商政策 in the action
 * bar.
 */
package com.pellarix.ysbei.activity;

import android.os.Bundle;

import com.pellarix.ysbei.R;

public class CapitaPolicyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capita_policy);
		actionBarShowLeftArrow(true);
		actionBarsetTitle("招商政策");
	}
}
