/*
 * Shows a paged list of bonus records fetched from "CP0003.json". onCreate builds the list with a
 * "load more" footer and a no-data panel, then requests page 0. getCapitalRecord posts the user's
 * account and custId with a page index and page size. On success it appends the parsed rows to
 * arraylist, advances the page counter and updates the footer label. The inloading flag is set
 * before each request and cleared in onFinish, so taps on the panel or the footer during a request
 * never start a second one.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.adapter.CaptaRecAdapter;
import com.pellarix.ysbei.beans.AllocRecItem;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CapitaAllocRecdActivity extends BaseActivity {

	private Context mContext;
	private LinearLayout mLlnodata;
	private ListView listView;
	private CaptaRecAdapter adapter;
	private View loadMoreView;
	private TextView mloadMore;
	/**
	 * Position of the last visible row (first visible plus visible count, minus one);
	 * onScrollStateChanged compares it with the adapter count.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Holds every row loaded so far across pages; the adapter shares this same list, so it is
	 * cleared and appended in place rather than replaced.
	 */
	private ArrayList<AllocRecItem> arraylist;
	/**
	 * Page index, not a row offset: it is sent as the "start" parameter and goes up by one after
	 * each page that returns rows while start*pageSize is below total.
	 */
	private int start = 0;
	private int pageSize = 10;
	/**
	 * True from the moment a request is posted until its onFinish runs, whether the request
	 * succeeded, failed or hit a parse error.
	 */
	private boolean inloading;
	/**
	 * Record count from the last successful response; it stays 0 until one arrives.
	 */
	private int total = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capita_alloc_recd);
		mContext = this;
		actionBarsetTitle("奖金记录");
		actionBarShowLeftArrow(true);
		mLlnodata = (LinearLayout) findViewById(R.id.ll_captrec_nodata);
		// The no-data panel starts visible and the list hidden; the first response with rows swaps
		// them, and tapping the panel retries from page 0.
		mLlnodata.setVisibility(View.VISIBLE);
		mLlnodata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarting from page 0 needs the list cleared first, or the first page's rows
				// would be appended a second time; while a page is loading it is not restarted.
				if (inloading) return;
				start = 0;
				arraylist.clear();
				getCapitalRecord(start, pageSize);

			}
		});
		arraylist = new ArrayList<>();
		adapter = new CaptaRecAdapter(mContext, arraylist);
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		mloadMore = (TextView) loadMoreView.findViewById(R.id.tv_item_loadmore);
		mloadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// No page is requested once start*pageSize reaches total: with total 25 and
				// pageSize 10, three pages give 30 >= 25. Before any response total is 0, so this
				// branch is also taken then.
				if (!(start * pageSize < total) || inloading) {
					T.showInCenterShort(mContext, "已加载完成");
					mloadMore.setText("没有更多了");
				} else {
					T.showInCenterShort(mContext, "加载中..");
					getCapitalRecord(start, pageSize);
				}
			}
		});
		listView = (ListView) findViewById(R.id.lv_capita_reclistview);
		listView.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		listView.addFooterView(loadMoreView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int visibleItemCount;

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				int itemsLastIndex = adapter.getCount();
				if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == itemsLastIndex) {

				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				visibleItemCount = i1;
				// With first visible position 3 and 5 rows on screen this stores 7.
				visibleLastIndex = i + i1 - 1;
			}
		});
		// Load the first page with the same reset sequence the no-data panel uses.
		start = 0;
		arraylist.clear();
		getCapitalRecord(start, pageSize);
	}

	/**
	 * The start parameter shadows the page-counter field; only the value passed in is sent, and
	 * the handler advances the field through CapitaAllocRecdActivity.this.start.
	 */
	private void getCapitalRecord(final int start, int pagesize) {
		HashMap<String, String> map = new HashMap<>();
		map.put("custMobile", User.uAccount);
		map.put("custId", User.uCustId);
		map.put("start", String.valueOf(start));
		map.put("pageSize", String.valueOf(pagesize));
		// Set before posting so both click handlers refuse a second request; onFinish clears it.
		inloading = true;
		MyHttpClient.post(mContext, "CP0003.json", map,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] h, byte[] bytes) {
						// Decoded with the platform default charset.
						String json = new String(bytes);
						Logger.json(json);
						try {
							JSONObject jo = new JSONObject(json);
							jo = jo.getJSONObject("REP_BODY");
							// RSPCOD "000000" means success; every other code only toasts the
							// server's RSPMSG.
							if (jo.getString("RSPCOD").equals("000000")) {
								JSONArray tranlist = new JSONArray();
								total = jo.getInt("total");
								tranlist = jo.getJSONArray("tranlist");
								int length = tranlist.length();
								// The counter moves only for a non-empty page while pages remain,
								// so an empty page leaves it unchanged. For example, with total 15
								// and start 1, 10 < 15 holds, start becomes 2, and 20 >= 15
								// selects the no-more label.
								if ((CapitaAllocRecdActivity.this.start
										* pageSize < total)
										&& length > 0) {
									CapitaAllocRecdActivity.this.start++;
									// With total 20, after page 2 the label offers no more.
									if (CapitaAllocRecdActivity.this.start
											* pageSize >= total) {
										mloadMore.setText("没有更多了!");
									} else {
										mloadMore.setText("点击加载更多!");
									}
								}
								if (!(tranlist == null)
										|| tranlist.length() > 0) {
									// Each entry must carry the keys recId, custId, typeName,
									// amount and createTime; a missing one throws and jumps to the
									// catch.
									for (int i = 0; i < length; i++) {
										AllocRecItem item = new AllocRecItem();
										item.setRecId(tranlist
												.getJSONObject(i).getString(
														"recId"));
										item.setCustId(tranlist
												.getJSONObject(i).getString(
														"custId"));
										item.setRecordtype(tranlist
												.getJSONObject(i).getString(
														"typeName"));
										item.setRecAmount(tranlist
												.getJSONObject(i).getString(
														"amount"));
										item.setCreateTime(tranlist
												.getJSONObject(i).getString(
														"createTime"));
										arraylist.add(item);
									}
									// Visibility follows the accumulated list, not just this page,
									// so an empty later page keeps the earlier rows shown.
									if (arraylist.size() > 0) {
										listView.setVisibility(View.VISIBLE);
										mLlnodata.setVisibility(View.GONE);
										if (adapter == null) {
											adapter = new CaptaRecAdapter(
													mContext, arraylist);
											listView.setAdapter(adapter);
										} else
											adapter.notifyDataSetChanged();
									} else {
										listView.setVisibility(View.GONE);
										mLlnodata.setVisibility(View.VISIBLE);

									}

								}
							} else if (jo.getString("RSPCOD").equals("888888")
									|| jo.getString("RSPCOD").equals("888889")
									|| jo.getString("RSPCOD").equals("900001")) {
								T.showInCenterShort(mContext,
										jo.optString("RSPMSG"));
							} else {
								T.showInCenterShort(mContext,
										jo.optString("RSPMSG"));
							}
						} catch (JSONException e) {
							// Parse errors are only logged; onFinish still clears inloading.
							e.printStackTrace();
						}
					}

					// An HTTP failure changes nothing on screen; onFinish still runs afterwards
					// and clears inloading.
					@Override
					public void onFailure(int arg0, Header[] h, byte[] arg2,
							Throwable arg3) {

					}

					@Override
					public void onFinish() {
						super.onFinish();
						inloading = false;

					}
				});
	}
}
