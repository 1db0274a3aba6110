/*
 * Shows the activity_ordlistctivity layout and adds nothing else to BaseActivity.
 */
package com.pellarix.ysbei.activity;

import android.os.Bundle;

import com.pellarix.ysbei.R;

public class Ordlistctivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ordlistctivity);
	}
}
