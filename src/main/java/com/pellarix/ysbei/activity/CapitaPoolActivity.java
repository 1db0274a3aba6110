/*
 * Shows the bonus-pool summary: a two-image ViewFlipper header, four amount fields, the user's
 * cash level, and buttons leading to four other screens. onCreate wires the views and calls
 * getCapitalPool. That method posts the user's account, custId and userFlg to "CP0001.json". On
 * success it caches the response, copies the result into static User fields and shows each amount
 * divided by 100. User.cashLevel is shared state: the allocation button and onResume both read it,
 * so the label and the permission check follow the last stored value.
 */
package com.pellarix.ysbei.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CapitaPoolActivity extends BaseActivity {
	private Context mContext;
	private TextView mTotalprof;
	private TextView mDeposite;
	private TextView mApplyAmt;
	private TextView mPoolAmt;
	private String userflg;
	private TextView mSubapply;
	private TextView mBTnmyshare;
	private TextView mBTnalloc;
	private TextView mBTnrecord;
	private TextView mcashlevel;
	/**
	 * One centered Toast is reused for server messages, so a new message replaces the text of the
	 * same toast instead of creating another.
	 */
	private Toast mToast;
	/**
	 * Images are added to the flipper in this order.
	 */
	private int[] resId = {R.mipmap.sharebg, R.mipmap.benifit };
	private ViewFlipper mVfp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capita_pool);
		actionBarShowLeftArrow(true);
		actionBarsetTitle("奖金池");
		mContext = this;
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		userflg = User.userFlg;
		mVfp = (ViewFlipper) findViewById(R.id.vf_captial_top);
		mVfp.removeAllViews();
		for (int rid : resId) {
			mVfp.addView(getImageView(rid));
		}
		mVfp.setInAnimation(mContext, R.anim.dt_in_from_right);
		mVfp.setOutAnimation(mContext, R.anim.dt_out_to_left);
		mVfp.setFlipInterval(3000);
		// Flipping is stopped, so the three-second interval has no effect until flipping starts;
		// the animations apply when the displayed child changes.
		mVfp.stopFlipping();
		mVfp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mVfp.setVisibility(View.VISIBLE);
		// Index 1 selects the second image, R.mipmap.benifit.
		mVfp.setDisplayedChild(1);
		mcashlevel = (TextView) findViewById(R.id.tv_cappool_cashlevel);
		mTotalprof = (TextView) findViewById(R.id.tv_cap_totalprof);
		mDeposite = (TextView) findViewById(R.id.tv_capt_deposite);
		mApplyAmt = (TextView) findViewById(R.id.tv_capt_applyamt);
		mPoolAmt = (TextView) findViewById(R.id.tv_capt_poolamt);
		mSubapply = (TextView) findViewById(R.id.tv_cappt_subapply);
		mSubapply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ApplyBonusActivity.class));
			}
		});
		mBTnmyshare = (TextView) findViewById(R.id.tv_capta_myshare);
		mBTnmyshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ShareMemberActivity.class));

			}
		});
		mBTnalloc = (TextView) findViewById(R.id.tv_capta_myallocat);
		mBTnalloc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Level "0" gets the explanatory dialog instead of the allocation screen. Any
				// other value, including a null level, opens the screen, since "0".equals(null) is
				// false.
				if ("0".equals(User.cashLevel)) {
					showDialog(
							"您还不是代理商，不能参与代理奖金分配，您可以领取推广补贴或者参与测评达标升级为代理，请点我要测评去领取推广补贴或升级为代理",
							"无代理商权限");

				} else
					startActivity(new Intent(mContext,
							CaptiaAllocActivity.class));

			}
		});
		mBTnrecord = (TextView) findViewById(R.id.tv_capta_txrecord);
		mBTnrecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, TxRecordActivity.class));
			}
		});
		getCapitalPool();
	}


	/**
	 * Set as the background rather than the image source, so the drawable is stretched to the
	 * ImageView's bounds.
	 */
	private ImageView getImageView(int resid){
		ImageView iv = new ImageView(mContext);
		iv.setBackgroundResource(resid);
		return iv;
	}
	/**
	 * Results go into static User fields as well as the views, so onResume and the allocation
	 * button can read them later.
	 */
	private void getCapitalPool() {
		HashMap<String, String> map = new HashMap<>();
		map.put("custMobile", User.uAccount);
		map.put("custId", User.uCustId);
		map.put("userFlg", userflg);
		MyHttpClient.post(mContext, "CP0001.json", map,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] h, byte[] bytes) {
						String json = new String(bytes);
						Logger.json(json);
						try {
							JSONObject jo = new JSONObject(json);
							jo = jo.getJSONObject("REP_BODY");
							if (jo.getString("RSPCOD").equals("000000")) {
								JSONObject result = jo.getJSONObject("result");
								if (!(result == null)) {
									// The whole REP_BODY is cached under "captpool" before any
									// field is read.
									User.SaveDatacache(getApplicationContext(), "captpool",jo);
									User.totalProf = result.getString("totalProf");
									User.poolAmount = result.get("poolAmount")
											.toString();
									User.deposite = result.getString("deposite");
									User.applyAmt = result.get("applyAmt").toString();
									User.priRatio = result.get("priRatio").toString();
									User.cashLevel = result.get("cashLevel").toString();
									// For example, totalProf "12345" shows as 123.45.
									Double tp = Double.valueOf(User.totalProf) / 100;
									mTotalprof.setText(String.valueOf(tp));
									Double pa = Double.valueOf(User.poolAmount) / 100;
									// Only the pool amount is truncated to a whole number, so
									// 12399 shows as 123, not 123.99.
									mPoolAmt.setText(String.valueOf(pa.intValue()));
									Double d = Double.valueOf(User.deposite) / 100;
									mDeposite.setText(String.valueOf(d));
									Double laa = Double.valueOf(User.applyAmt) / 100;
									mApplyAmt.setText(String.valueOf(laa));
									// Only levels 0, 1 and 2 have labels; any other value leaves
									// the previous text in place.
									if ("0".equals(User.cashLevel)) {
										mcashlevel.setText("vip商户");
									} else if ("1".equals(User.cashLevel)) {
										mcashlevel.setText("代理商");
									} else if ("2".equals(User.cashLevel)) {
										mcashlevel.setText("经销商");
									}
								} else {
									T.showInCenterShort(mContext,jo.optString("RSPMSG"));
									return;
								}
							} else if (jo.getString("RSPCOD").equals("888888")|| jo.getString("RSPCOD").equals("888889")|| jo.getString("RSPCOD").equals("900001")) {
								 // Every non-success code, including 888888, 888889 and 900001,
								 // shows RSPMSG in the shared centered toast.
								 mToast.setGravity(Gravity.CENTER,0, 0);
								 mToast.setText(jo.optString("RSPMSG"));
								 mToast.show();
							} else {
								 mToast.setGravity(Gravity.CENTER,0, 0);
								 mToast.setText(jo.optString("RSPMSG"));
								 mToast.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// On HTTP failure no User field or view is updated.
					@Override
					public void onFailure(int arg0, Header[] h, byte[] arg2,
							Throwable arg3) {

					}

					@Override
					public void onFinish() {
						super.onFinish();

					}
				});
	}

	/**
	 * The positive button opens MarketWebActivity with a page address carrying User.uCustId in the
	 * "url" extra; the negative button only dismisses.
	 */
	private void showDialog(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("我要测评",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(mContext,
								MarketWebActivity.class);
						intent.putExtra("url",
								"http://app.portal.example/getcash/index.html?custId="
										+ User.uCustId);
						startActivity(intent);
					}

				});

		builder.setNegativeButton("稍后再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		builder.create().show();
	}

	@Override
	protected void onResume() {
		// Reapplies the level label from User.cashLevel each time the screen resumes, with the
		// same 0/1/2 mapping as getCapitalPool. A change to that field made while this screen was
		// in the background therefore shows on return.
		super.onResume();
		if ("0".equals(User.cashLevel)) {
			this.mcashlevel.setText("vip商户");
		} else if ("1".equals(User.cashLevel)) {
			this.mcashlevel.setText("代理商");
		} else if ("2".equals(User.cashLevel)) {
			this.mcashlevel.setText("经销商");
		}
	}
}
