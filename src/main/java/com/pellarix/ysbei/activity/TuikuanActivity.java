/*
 * Shows an order's refundable amount, taken from the Intent, and checks the refund amount typed in
 * against it when submit is tapped; the Intent's amount is in hundredths of the displayed unit.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.T;

public class TuikuanActivity extends BaseActivity{
	private Context mContext;
	private TextView mAmount,mSubmit;
	private EditText mEttkamt;
	private  String ordAmount;
	private  String prdordNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuikuan);
		mContext=this;
		actionBarsetTitle("退款");
		actionBarShowLeftArrow(true);
		Intent intent = getIntent();
		ordAmount = intent.getStringExtra("amount");
		prdordNo = intent.getStringExtra("ordno");
		mAmount = (TextView) findViewById(R.id.tv_tuikuan_Allamount);
		// Double.valueOf throws when the "amount" extra is missing or not numeric; an extra of
		// "1250" is shown as 12.5.
		mAmount.setText(String.valueOf(Double.valueOf(ordAmount)/100));
		mEttkamt =(EditText) findViewById(R.id.et_tuikuan_amount);
		mSubmit = (TextView) findViewById(R.id.tv_tuikuan_submit);
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTuikuan();
			}
		});
	}

	@SuppressWarnings("unused")
	private void sendTuikuan(){
		String tkamount = mEttkamt.getText().toString().trim();
		// An amount that is not a number, such as a lone ".", counts as none entered.
		if (null==tkamount || TextUtils.isEmpty(tkamount) || !tkamount.matches("\\d+\\.?\\d*|\\.\\d+")) {
			T.showInCenterShort(mContext, "请输入退款金额");
			return;
		}else if((Double.valueOf(tkamount)*100)>Double.valueOf(ordAmount)){
			T.showInCenterShort(mContext, "退款金额不能大于订单可退金额");
			return;
		}
	}
}
