/*
 * Lets the user enter an amount and an optional note, then hands both back to the activity that
 * started this screen. Submit runs setamount, which rejects an empty amount with a toast;
 * otherwise it puts the two strings in a result Intent with RESULT_OK and finishes.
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

public class SetAmountActivity extends BaseActivity {
    private EditText mAmout;
    private TextView mSubmit;
    private Context mContext;
    private EditText mNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_amount);
        mContext = this;
        actionBarsetTitle("设置金额");
        actionBarShowLeftArrow(true);
        mAmout = (EditText) findViewById(R.id.et_set_amount);
        mSubmit = (TextView) findViewById(R.id.tv_setamt_submit);
        mNotice = (EditText) findViewById(R.id.et_set_notice);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setamount();
            }
        });
    }

    private void setamount() {
        String amount = mAmout.getText().toString().trim();
        // Only emptiness is checked; the amount goes back as the trimmed text, not as a number,
        // and the note may be an empty string.
        if (TextUtils.isEmpty(amount)) {
            T.showInCenterShort(mContext, "请输入金额");
            return;
        }
        String notice = mNotice.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("amount", amount);
        intent.putExtra("notice", notice);
        // The result must be set before finish so it is delivered to the caller.
        this.setResult(RESULT_OK, intent);
        finish();
    }

}
