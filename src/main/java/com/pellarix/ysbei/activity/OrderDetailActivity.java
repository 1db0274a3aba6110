/*
 * Shows one order's details, fetched by the order number passed in the "ordno" extra. onCreate
 * binds the fields, shows the order number and User.uCustId at once, and calls getOrderInfo.
 * getOrderInfo posts to Urls.GET_ORDERiNFO and, on RSPCOD "000000", copies REP_BODY into an
 * OrderItem for refreshView. refreshView formats amounts, times, status and payment type, and
 * stores the raw order amount that the refund button in the action bar passes on.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.beans.OrderItem;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity{
	private TextView mTvAmout;
	private TextView mPrdno;
	private TextView mStatus;
	private TextView mordamt;
	private TextView mStoreName;
	private TextView mCreatetime;
	private TextView mPaytype;
	private TextView mTermNo;
	private TextView mRefundamt;
	private TextView mUpdatetime;
	private String ordNo;
	private ActionBar actbar;
	private Context mContext;
	/**
	 * Raw ordamt string from the last successful response; null until then, which keeps the refund
	 * button inert.
	 */
	private String ordAmount;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_order_detail);
		actionBarsetTitle("订单详情");
		actionBarShowLeftArrow(true);
		actbar =getSupportActionBar();
		actbar.setDisplayShowCustomEnabled(true);
		// Installs a custom action bar view that carries the refund button.
		setActionbarRight(actbar);
		mContext =this;
		ordNo =getIntent().getStringExtra("ordno");
		mTvAmout =(TextView)findViewById(R.id.tv_detail_prdamt);
		mPrdno =(TextView)findViewById(R.id.tv_detail_prdno);
		// Shows the passed number at once; refreshView later replaces it with the server's
		// prdordNo.
		mPrdno.setText(ordNo);
		mStatus =(TextView)findViewById(R.id.tv_detail_status);
		mordamt =(TextView)findViewById(R.id.tv_detail_ordamt);
		mStoreName =(TextView)findViewById(R.id.tv_detail_storeName);
		mCreatetime =(TextView)findViewById(R.id.tv_detail_createtime);
		mPaytype =(TextView)findViewById(R.id.tv_detail_paytype);
		mTermNo =(TextView)findViewById(R.id.tv_detail_prdtermNo);
		mRefundamt =(TextView)findViewById(R.id.tv_detail_refundamt);
		mUpdatetime =(TextView)findViewById(R.id.tv_detail_updatetime);
		// The terminal-number field shows the customer id from User.
		mTermNo.setText(User.uCustId);
		getOrderInfo(ordNo);
	}


	/**
	 * Inflates order_detail_actionbar, labels its text view "退款" and sets it as the custom action
	 * bar view; a tap opens TuikuanActivity with ordNo and ordAmount.
	 */
	private void setActionbarRight(ActionBar actbar) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionbarlayout = inflater.inflate(R.layout.order_detail_actionbar, null);
		TextView mtv_tuikuan = (TextView) actionbarlayout.findViewById(R.id.tv_actbar_tuikuan);
		mtv_tuikuan.setText("退款");
		mtv_tuikuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ordAmount is filled only in refreshView, so a tap before a successful response
				// opens nothing. Once set, it is the raw ordamt string, not divided by 100.
				if (ordAmount == null) return;
				Intent i = new Intent(OrderDetailActivity.this,TuikuanActivity.class);
				i.putExtra("ordno", ordNo);
				i.putExtra("amount", ordAmount);
				startActivity(i);
			}
		});
		actbar.setCustomView(actionbarlayout);
	}


	/**获取订单信息
	 */

	private void getOrderInfo(String orno){
		HashMap<String, String>	params = new HashMap<String, String>();
		params.put("custId", User.uCustId);
		params.put("custMobile", User.uAccount);
		// The order number goes out as prdordNo, together with the user's id and account.
		params.put("prdordNo",orno);
		MyHttpClient.post(mContext,Urls.GET_ORDERiNFO,params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				String str =new String(responseBody);
				Logger.json(str);
				System.out.println("[成功返回响应..]");
				System.out.println(str);
				try{
					JSONObject reJsonObject =new JSONObject(str);
					// Fields sit under REP_BODY; a missing key throws JSONException, which is
					// printed and leaves the screen as it was.
					JSONObject o=reJsonObject.getJSONObject("REP_BODY");
					String respcod =o.getString("RSPCOD");
					// Only "000000" fills the screen; every other code leaves it unchanged.
					if (respcod.equals("000000")) {
						OrderItem item =new OrderItem();
						item.setPrdOrdNo(o.getString("prdordNo"));
						item.setCreateTime(o.getString("ordtime"));
						item.setPrductName(o.getString("goodsName"));
						item.setCustId(o.getString("storeId"));
						item.setOrdAmt(o.getString("ordamt"));
						item.setTxAmt(o.getString("txamt"));
						item.setPayType(o.getString("payType"));
						item.setChanCode(o.getString("chanCode"));
						item.setModifyTime(o.getString("modifyTime"));
						item.setCreateTime(o.getString("ordtime"));
						item.setOrdStatust(o.getString("ordstatus"));
						item.setRefundAmt(o.getString("refundAmt"));
						refreshView(item);
					}else if (o.getString("RSPCOD").equals("888888") || o.getString("RSPCOD").equals("888889")) {

					}else if(o.getString("RSPCOD").equals("900001")){

					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	private void refreshView(OrderItem item){

		String str =item.getOrdAmt();
		ordAmount =str;
		// Amounts arrive as whole hundredths: "1250" shows as 12.5, because String.valueOf of a
		// double drops trailing zeros.
		Double amt=Double.valueOf(str)/100;
		mTvAmout.setText(String.valueOf(amt));
		Double amt2=Double.valueOf(item.getTxAmt())/100;
		mordamt.setText(String.valueOf(amt2));
		mPrdno.setText(item.getPrdOrdNo());
		String createtime =item.getCreateTime();

		// Times are read by position: chars 4-6 month, 6-8 day, 8-10 hour, 10-12 minute, the rest
		// seconds, with the first four skipped. Integer.valueOf drops a leading zero, so month
		// "03" shows as 3月.
		String fdate=createtime.substring(4,6);
		int month=Integer.valueOf(fdate);

		fdate=month+"月"+createtime.substring(6,8)+"日"+createtime.substring(8,10)+":"+createtime.substring(10,12)+":"+createtime.substring(12);
		mCreatetime.setText(fdate);
		String updatetime =item.getModifyTime();

		String fdate1=updatetime.substring(4,6);
		int upmonth=Integer.valueOf(fdate1);

		fdate1=upmonth+"月"+updatetime.substring(6,8)+"日"+updatetime.substring(8,10)+":"+updatetime.substring(10,12)+":"+updatetime.substring(12);
		mUpdatetime.setText(fdate1);



		mStoreName.setText(item.getPrductName());
		// Codes "00" to "09" map to labels; any other code leaves the status text as laid out.
		String ordstatust =item.getOrdStatust().trim();
		if(ordstatust.equals("00")){
			mStatus.setText("未交易");
		}else if(ordstatust.equals("01")){
			mStatus.setText("支付成功");
		}else if(ordstatust.equals("02")){
			mStatus.setText("支付失败");
		}else if(ordstatust.equals("03")){
			mStatus.setText("可疑交易");
		}else if(ordstatust.equals("04")){
			mStatus.setText("处理中");
		}else if(ordstatust.equals("05")){
			mStatus.setText("交易取消");
		}else if(ordstatust.equals("06")){
			mStatus.setText("未支付");
		}else if(ordstatust.equals("07")){
			mStatus.setText("已退款");
		}else if (ordstatust.equals("08")){
			mStatus.setText("退款处理中");
		}else if(ordstatust.equals("09")){
			mStatus.setText("部分退款");
		}
		String paytype=item.getPayType().trim();
		String chanCode=item.getChanCode();
		String payTypeText;
		// The label joins a channel prefix from chanCode and a wallet suffix from payType. For
		// example, chanCode "02" with payType "05" gives "主扫_支付宝扫码", and an unknown chanCode with
		// "04" gives "_微信扫码".
		if("00".equals(chanCode)){
			payTypeText="移动收款";
		}else if("01".equals(chanCode)){
			payTypeText="刷脸收款";
		}else if("02".equals(chanCode)){
			payTypeText="主扫";
		}else if("03".equals(chanCode)){
			payTypeText="被扫";
		}else {
			payTypeText="";
		}
		if(paytype.equals("04")){
			payTypeText+="_微信扫码";
		}else if(paytype.equals("05")){
			payTypeText+="_支付宝扫码";
		}else if(paytype.equals("06")){
			payTypeText+="_云闪付扫码";
		}
		mPaytype.setText(payTypeText);

		// A positive refund is shown in units, so "350" becomes 3.5; zero or less shows "0.00".
		double ramt=Double.valueOf(item.getRefundAmt());
		if(ramt>0){
			mRefundamt.setText(String.valueOf(ramt/100));
		}else {
			mRefundamt.setText("0.00");
		}

	}
}
