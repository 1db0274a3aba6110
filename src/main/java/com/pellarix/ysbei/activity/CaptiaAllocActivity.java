/*
 * Shows a bonus-pool summary, a ranking list and the latest allocation records for the logged-in
 * user. onCreate does several things in order. It wires two links to CapitaAllocRecdActivity and
 * binds each ListView to an adapter over a list that the activity owns. It then posts CP0002.json
 * for the summary and ranking, and afterwards CP0003.json for up to five records. Both requests
 * send User.uAccount and User.uCustId with start 0. Their callbacks parse REP_BODY, refill the
 * shared lists in place and refresh the adapters, or show RSPMSG in one reused centred toast when
 * RSPCOD is not 000000.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.adapter.CaptaRankAdapter;
import com.pellarix.ysbei.adapter.CaptaRecAdapter;
import com.pellarix.ysbei.beans.AllocRecItem;
import com.pellarix.ysbei.beans.AllocTopItem;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 奖金分配
 */
public class CaptiaAllocActivity extends BaseActivity{
	private Context			mContext;
	/**
	 * Ranking rows; the adapter wraps this same list, so the callback clears and refills it
	 * instead of replacing it.
	 */
	private ArrayList<AllocTopItem> itemlist;
	private ListView 					listView;
	
	private TextView mMypriratio,mLastMonthpool,mTotalpool,mNewUsernum,mMyrank;
	private TextView mRecd,mMoreRecd;
	
	private String userflg;
	/**
	 * Row count from the server; both response handlers write it, so it holds whichever response
	 * was handled last.
	 */
	private int total;
	/**
	 * Created once in onCreate, so every message in this screen is shown through this single
	 * toast.
	 */
	private Toast	mToast;
	private CaptaRankAdapter adapter;
    /**
     * Allocation records; like itemlist, it is shared with its adapter and refilled in place.
     */
    private ArrayList<AllocRecItem> recitemlist;
    private ListView reclistView;
    private CaptaRecAdapter recadapter;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_captia_alloc);
		actionBarsetTitle("奖金分配");
		actionBarShowLeftArrow(true);
		mContext	=	this;
		mToast		=	Toast.makeText(CaptiaAllocActivity.this, "", Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		userflg	= User.userFlg;
		
		mMypriratio = (TextView)findViewById(R.id.tv_alloc_mypriratio);
		mLastMonthpool = (TextView)findViewById(R.id.tv_alloc_lastmonth_bonus);
		mTotalpool = (TextView)findViewById(R.id.tv_alloc_capitapoolamt);
		mNewUsernum = (TextView)findViewById(R.id.tv_thismonth_newuser);
		mMyrank = (TextView)findViewById(R.id.tv_thismonth_myrank);
		
		// Both links open the same record history screen.
		mRecd = (TextView)findViewById(R.id.tv_capta_more_allochis);
		mRecd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, CapitaAllocRecdActivity.class);
				startActivity(i);				
			}
		});
		
		mMoreRecd = (TextView)findViewById(R.id.tv_capta_morerecord);
		mMoreRecd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, CapitaAllocRecdActivity.class);
				startActivity(i);						}
		});
		
		// The adapters exist before any request goes out, so the response handlers only need
		// notifyDataSetChanged.
		itemlist = new ArrayList<>();
		adapter = new CaptaRankAdapter(mContext, itemlist);
		listView=(ListView) findViewById(R.id.lv_capita_alloc_inclist);
		listView.setAdapter(adapter);
		
		recitemlist = new ArrayList<>();
		recadapter = new CaptaRecAdapter(mContext, recitemlist);
		reclistView=(ListView) findViewById(R.id.lv_capita_weihtrec_list);
		reclistView.setAdapter(recadapter);		
		
		// getCapitalAllocate returns true unconditionally once its request is handed to
		// MyHttpClient, so the record request is always sent too, whatever the ranking response
		// turns out to be.
		boolean hasdata = getCapitalAllocate();
		if(hasdata){
			getCapitalRecord();
		}
		
	}

	//分配记录
	private void getCapitalRecord() {
		// Asks for the first page, start 0, of at most five allocation records.
		HashMap<String, String> map		   = 	new HashMap<>();
		map.put("custMobile", User.uAccount);
		map.put("custId",     User.uCustId);
		map.put("start", "0");
		map.put("pageSize", "5");
		
		MyHttpClient.post(mContext, "CP0003.json", map,  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json=new String(responseBody);
				Logger.json(json);
				try {
					JSONObject jsonObject=new JSONObject(json);
					JSONObject js = jsonObject.getJSONObject("REP_BODY");
					// RSPCOD 000000 marks success; any other code ends in one of the toast
					// branches below.
					if(js.getString("RSPCOD").equals("000000")){
						JSONArray tranlist;
						tranlist=new JSONArray();
						total = js.getInt("total");
						tranlist = js.getJSONArray("tranlist");
						
						if(tranlist!=null||tranlist.length()>0){
							// Clearing before refilling keeps a repeated response from duplicating
							// rows; an empty tranlist leaves the list empty and the ListView's
							// visibility unchanged.
							recitemlist.clear();
							int listlen = tranlist.length();
							for (int i = 0; i < listlen; i++){
								AllocRecItem item = new AllocRecItem();
								item.setRecId(tranlist.getJSONObject(i).getString("recId"));
								item.setCustId(tranlist.getJSONObject(i).getString("custId"));
								item.setRecordtype(tranlist.getJSONObject(i).getString("typeName"));
								item.setRecAmount(tranlist.getJSONObject(i).getString("amount"));
								item.setCreateTime(tranlist.getJSONObject(i).getString("createTime"));
								recitemlist.add(item);
								}
							if(recitemlist.size()>0) {
								reclistView.setVisibility(View.VISIBLE);
								if(recadapter == null){
									recadapter=new CaptaRecAdapter(mContext, recitemlist);
									reclistView.setAdapter(recadapter);
								}else{
									recadapter.notifyDataSetChanged();
								}
							}
						}
					}else if(!js.getString("RSPCOD").equals("888888")&&
							!js.getString("RSPCOD").equals("888889")&&
							!js.getString("RSPCOD").equals("900001")){
						
						mToast.setGravity(Gravity.CENTER, 0, 0);
						mToast.setText(js.optString("RSPMSG"));
						mToast.show();					
						return;
					}else{
						mToast.setGravity(Gravity.CENTER, 0, 0);
						mToast.setText(js.optString("RSPMSG"));
						mToast.show();					
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Network or HTTP failures change nothing; the record list keeps what it showed
			// before.
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				return;	
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});		
	}

	//奖金分配
	private boolean getCapitalAllocate() {
		// Asks for the first ten ranking rows.
		HashMap<String, String> map		   = 	new HashMap<>();
		map.put("custMobile", User.uAccount);
		map.put("custId",     User.uCustId);
		map.put("start", "0");
		map.put("pageSize", "10");
		
		MyHttpClient.post(mContext, "CP0002.json", map,  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json=new String(responseBody);
				Logger.json(json);
				try {
					JSONObject jsonObject=new JSONObject(json);
					JSONObject js = jsonObject.getJSONObject("REP_BODY");
					if(js.getString("RSPCOD").equals("000000")){
						JSONArray list;
						// result carries the pool summary; getJSONObject throws JSONException when
						// it is missing, which the outer catch logs, so the ranking list is
						// skipped too.
						JSONObject amtObj = js.getJSONObject("result");
                        if(amtObj!=null){
                        	// The whole REP_BODY is passed to User.SaveDatacache under the key
                        	// captalloc before any field of result is read.
                        	User.SaveDatacache(getApplicationContext(), "captalloc", js); 
                        	String poolAmount = amtObj.getString("poolAmount");
                        	// priRatio goes through get().toString(), so a numeric or string JSON
                        	// value is shown as it arrives.
                        	String priRatio = amtObj.get("priRatio").toString();
                        	String lastMonAmt = amtObj.getString("lastMonAmt");
                        	String newUserNum = amtObj.getString("newUserNum");
                        	mNewUsernum.setText(newUserNum);
                        	String myrank = amtObj.getString("myrank");
                        	mMyrank.setText(myrank);
                        	
                        	try {
	                        	// Amounts arrive in hundredths and are shown as whole units,
	                        	// truncated: poolAmount 12345 gives 123.45, then intValue gives
	                        	// 123. If parsing fails, the exception is swallowed and every view
	                        	// after that point keeps its old text, so a bad poolAmount also
	                        	// leaves priRatio and last month's amount unset.
	                        	Double tmpD = Double.valueOf(poolAmount)/100;
								poolAmount = String.valueOf(tmpD.intValue());
	                        	mTotalpool.setText(poolAmount);
	                        	mMypriratio.setText(priRatio);
	                        	tmpD = Double.valueOf(lastMonAmt)/100;
	                        	lastMonAmt = String.valueOf(tmpD.intValue());
	                    		mLastMonthpool.setText(lastMonAmt);	                    		
                        	}catch(Exception e) {
                        		
                        	}
                        }else{
                        	T.showInCenterShort(mContext, js.optString("RSPMSG"));
                        }
						list=new JSONArray();
						list = js.getJSONArray("ranklist");
						
						if(list!=null||list.length()>0){
						total = js.getInt("total");
						
						// Cleared before refilling for the same reason as the record list.
						itemlist.clear();
						int listlen = list.length();
						for (int i = 0; i < listlen; i++){
							AllocTopItem item = new AllocTopItem();
							item.setRank(list.getJSONObject(i).getString("rank"));
							item.setCustId(list.getJSONObject(i).getString("custId"));
							item.setCustName(list.getJSONObject(i).getString("custName"));
							item.setUsrMobile(list.getJSONObject(i).getString("usrMobile"));
							// Both count fields of the row take the totalNum value.
							item.setIncNumbe(list.getJSONObject(i).getString("totalNum"));
							item.setTotalNum(list.getJSONObject(i).getString("totalNum"));
							item.setMonth(list.getJSONObject(i).getString("month"));
							itemlist.add(item);
							}
						if(itemlist.size()>0) {
							listView.setVisibility(View.VISIBLE);
							if(adapter == null){
								adapter = new CaptaRankAdapter(mContext, itemlist);
								listView.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
						}
						}
					}else if(!js.getString("RSPCOD").equals("888888")&&
							!js.getString("RSPCOD").equals("888889")&&
							!js.getString("RSPCOD").equals("900001")){
						
						mToast.setGravity(Gravity.CENTER, 0, 0);
						mToast.setText(js.optString("RSPMSG"));
						mToast.show();					
						return;
					}else{
						mToast.setGravity(Gravity.CENTER, 0, 0);
						mToast.setText(js.optString("RSPMSG"));
						mToast.show();					
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// As with the records, a failed request leaves the summary and ranking untouched.
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				return;
				
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
		
		
		// Reached right after the request is posted, regardless of how it ends.
		return true;
	}
	
	
}
