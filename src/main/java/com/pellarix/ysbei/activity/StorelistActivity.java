/*
 * Loads the account's stores from the server a page at a time, lets the user pick one, and returns
 * the pick as the activity result. onCreate builds the list, a tappable empty-state panel and a
 * "load more" footer, then calls loadData. loadData posts the account ids with the paging fields,
 * appends each row to the list shared with the adapter, advances the page counter and switches
 * between the list and the empty panel. The fields start, total and inloading are shared by the
 * request callbacks and both tap handlers. The adapter calls onSelectClick, which stores the pick
 * in User fields and on disk before finishing.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.adapter.StoreSilimAdapter;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.beans.StoreItem;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the adapter's callback routes a tapped row to onSelectClick below.
 */
public class StorelistActivity extends BaseActivity implements StoreSilimAdapter.onClickListener{
	private Context mContext;
	private ListView listView;
	private LinearLayout mLlnodata;
	private StoreSilimAdapter adapter;
	private View loadMoreView;
	private TextView mloadMore;
	/**
	 * The same list instance is handed to the adapter and only appended to here, so each page adds
	 * to the earlier ones and notifyDataSetChanged picks up the new rows.
	 */
	private ArrayList<StoreItem> itemlist;
	//分页
	private int start=0;
	/**
	 * start counts pages already fetched, not rows, and is sent as is; after two pages the next
	 * request sends start=2 with pageSize=5.
	 */
	private int pageSize=5;
	/**
	 * Stays 0 until the first answer sets it from "total", so a footer tap before then takes the
	 * "finished" branch.
	 */
	private int total = 0;
	/**
	 * True from the moment a request is posted until its onFinish, so neither tap handler can
	 * start a second request over the first.
	 */
	private boolean inloading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storelist);
		mContext=this;
		
		actionBarsetTitle("商户切换");
		actionBarShowLeftArrow(true);
		actionBarShow();
		itemlist = new ArrayList<StoreItem>();
		adapter = new StoreSilimAdapter(mContext, itemlist);
		adapter.setOnItemClickListener(this);
		listView =(ListView) findViewById(R.id.lv_user_store_slimlist);
		listView.setAdapter(adapter);
		// The list starts hidden behind the empty panel and is shown only once a response holds
		// rows.
		listView.setVisibility(View.GONE);
		mLlnodata = (LinearLayout) findViewById(R.id.ll_slimstore_nodata);
		mLlnodata.setVisibility(View.VISIBLE);
		mLlnodata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while a request is out waits for its answer.
				if (!inloading) {
					loadData();
				}
			}
		});

		//scrowMore
		LayoutInflater layoutInflater = getLayoutInflater();
		loadMoreView = layoutInflater.inflate(R.layout.load_more, null);
		listView.addFooterView(loadMoreView);
		mloadMore = (TextView) loadMoreView.findViewById(R.id.tv_item_loadmore);//有更多布局
		mloadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The else branch is taken both when every page is in and while a request is still
				// out.
				if (start * pageSize < total && !inloading) {
				T.showInCenterShort(mContext, "加载中..");
				loadData();
				} else {
					T.showInCenterShort(mContext, "已加载完成");
					mloadMore.setText("没有更多了");
					return;
				}
			}
		});
		// loadStore list info
		loadData();
	}
	@SuppressWarnings("deprecation")
	private void loadData(){
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("custId", User.uCustId);
		params.put("custMobile", User.uAccount);
		params.put("start", String.valueOf(start));
		params.put("pageSize", String.valueOf(pageSize));
		// Set before posting; onFinish clears it after success or failure alike.
		inloading = true;
		MyHttpClient.post(mContext,Urls.LOADSTORELIST,params,new AsyncHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
				inloading = false;
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Logger.json(responseBody);
				BasicResponse response = null;
				try {
					response = new BasicResponse(responseBody, mContext).getResult();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A body that fails to parse, or parses to null, returns without touching any
				// view.
				if (null == response) {
					return;
				}
				if (response.isSuccess()) {
					JSONArray array = new JSONArray();
					try {
						array = response.getJsonBody().getJSONArray("result");
						// total is refreshed from each page, so the footer test uses the latest
						// count.
						total = response.getJsonBody().getInt("total");
						int len = array.length();
						// start advances only when rows came back and more were expected, so an
						// empty page leaves it unchanged and the same page is asked for again.
						if (start * pageSize < total && len > 0) {
							start++;
							// With total 12 and pageSize 5, the third page brings start to 3 and
							// 15 >= 12 switches the footer text to "no more".
							if (start * pageSize >= total) {
								mloadMore.setText("没有更多了!");
							} else {
								mloadMore.setText("点击加载更多!");
							}
						}
						StoreItem item;
						// getString throws on a missing key; the catch below then hides the list
						// even though earlier rows, and rows of this page already added, stay in
						// itemlist.
						for (int i = 0; i < len; i++) {
							item = new StoreItem();
							item.setStoreId(array.getJSONObject(i).getString("storeId"));
							item.setCustId(array.getJSONObject(i).getString("custId"));
							item.setMerCode(array.getJSONObject(i).getString("merCode"));
							item.setStatus(array.getJSONObject(i).getString("status"));
							item.setAuthStatus(array.getJSONObject(i).getString("authStatus"));
							item.setSimpleName(array.getJSONObject(i).getString("simpleName"));
							item.setFullName(array.getJSONObject(i).getString("fullName"));
							item.setSettAccName(array.getJSONObject(i).getString("accName"));
							item.setSettBank(array.getJSONObject(i).getString("accBank"));
							item.setSettCardNo(array.getJSONObject(i).getString("accCardno"));
							item.setSettMobile(array.getJSONObject(i).getString("accmobile"));
							item.setChecked(array.getJSONObject(i).getString("ischeck"));
							item.setSettlMode(array.getJSONObject(i).getString("settMode"));
							itemlist.add(item);
						}
						// Visibility follows the whole accumulated list, not just this page.
						if (itemlist.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							mLlnodata.setVisibility(View.GONE);
							if (adapter == null) {
								adapter = new StoreSilimAdapter(StorelistActivity.this, itemlist);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							listView.setVisibility(View.GONE);
							mLlnodata.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						listView.setVisibility(View.GONE);
						mLlnodata.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				T.showInCenterShort(mContext, "网络错误,请检查网络");
			}
		});
	}
	@Override
	public void onSelectClick(String storeId,String simpleName,String storeMerCode) {
		Intent intent = new Intent();
		intent.putExtra("storeId", storeId);
		intent.putExtra("storeName", simpleName);
		intent.putExtra("storeCode", storeMerCode);
		setResult(RESULT_OK, intent);
		//保存
		User.simpleName = simpleName;
		User.storeId = storeId;
		User.storeMerCode = storeMerCode;
		// The whole list is scanned and the last row with a matching storeId wins; with no match
		// the settlement fields keep their earlier values and those are saved.
		for (StoreItem item : itemlist) {
			if (storeId.equals(item.getStoreId())) {
				User.settleMode = item.getSettlMode();
				User.accCardno = item.getSettCardNo();
				User.accMobile = item.getSettMobile();
			}
		}
		try {
			JSONObject json = new JSONObject();
			json.put("simpleName", simpleName);
			json.put("storeId", storeId);
			json.put("storeCode", storeMerCode);
			
			// The settlement values are the picked store's, set above from its row; storeNumber
			// is the account's.
			json.put("settMode", User.settleMode);
			json.put("storeNumber", User.storeNumber);
			json.put("accCardno", User.accCardno);
			json.put("accmobile", User.accMobile);
			User.SaveStoreInfo(getApplicationContext(), json);
		} catch (Exception e) { }
		finish();
	}
	
}
