/*
 * Displays the activity_cash_depos layout under BaseActivity and adds no logic of its own.
 */
package com.pellarix.ysbei.activity;

import android.os.Bundle;

import com.pellarix.ysbei.R;

public class CashDeposActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_depos);
	}

}
