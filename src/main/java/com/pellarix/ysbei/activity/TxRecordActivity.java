/*
 * Fetches paged cash order records for the current account, filtered by an optional start and end
 * date, and lists them with a date title on the first row of each day. onCreate wires the date
 * fields, the search button, an empty-state panel and a "load more" footer, then requests the
 * first page. Picking a date opens a dialog whose DatePicker reports to onDateChanged, which
 * writes either the start or the end date depending on which field was tapped. searchList checks
 * the range, resets paging and clears the list before requesting again. getTxRecordData's
 * callbacks share start, total, inloading and itemlist with the tap handlers, as in the other
 * paged lists.
 */
package com.pellarix.ysbei.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.adapter.TxordAdapter;
import com.pellarix.ysbei.beans.cashOrdItem;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for the date and search fields, the adapter's item callback and the
 * DatePicker's change listener.
 */
public class TxRecordActivity extends BaseActivity implements View.OnClickListener, TxordAdapter.onItemClickListener,
	DatePicker.OnDateChangedListener{

	private Context mContext;
	private TextView mStartdate, mEndDate, mSearch, mloadMore;
	private LinearLayout mLlnodata;
	private ListView listView;
	private ArrayList<cashOrdItem> itemlist;
	private TxordAdapter adapter;
	/**
	 * startdate and endDate hold year, two-digit month and two-digit day joined without
	 * separators; they stay null until a date is picked and are sent that way.
	 */
	private String startdate, endDate, casStatus;
	private View loadMoreView;
	// paging
	private int start = 0;
	/**
	 * start counts pages fetched, not rows; after one page of 10 the next request sends start=1.
	 */
	private int pageSize = 10;
	private int total;
	private boolean inloading;
	/**
	 * Written by onScroll as the position of the last visible row, counting the footer.
	 */
	private int visibleLastIndex;
	
	// date picker state
	private int year, month, day, hour, minute;
	/**
	 * 0 routes the next picked date to the start field and 1 to the end field; onClick sets it
	 * before opening the dialog.
	 */
	private int slectDateFlg;
	private String monthstr, daystr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tx_record);
		actionBarsetTitle("提现记录");
		actionBarShowLeftArrow(true);
		mContext = TxRecordActivity.this;
		mStartdate = (TextView) findViewById(R.id.tv_txrec_starttime);
		mStartdate.setOnClickListener(this);
		mEndDate = (TextView) findViewById(R.id.tv_txrec_endtime);
		mEndDate.setOnClickListener(this);
		mSearch = (TextView) findViewById(R.id.tv_txrec_search);
		mSearch.setOnClickListener(this);

		itemlist = new ArrayList<cashOrdItem>();
		mLlnodata = (LinearLayout) findViewById(R.id.ll_tx_nodata);
		mLlnodata.setVisibility(View.VISIBLE);
		mLlnodata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is cleared but start is not reset, so the retry asks for the current
				// page number.
				itemlist.clear();
				getTxRecordData(start, pageSize);
			}
		});
		adapter = new TxordAdapter(mContext, itemlist);
		adapter.setOnItemClickListener(this);
		// scrowmore
		LayoutInflater layoutInflater = getLayoutInflater();
		loadMoreView = layoutInflater.inflate(R.layout.load_more, null);
		mloadMore = (TextView) loadMoreView.findViewById(R.id.tv_item_loadmore);// footer view
		mloadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As in the store list, the else branch is taken both when all pages are in and
				// while a request is out.
				if (start * pageSize < total && !inloading) {
					T.showInCenterShort(mContext, "加载中..");
					getTxRecordData(start, pageSize);
				} else {
					T.showInCenterShort(mContext, "已加载完成");
					mloadMore.setText("没有更多了");
				}
			}
		});

		listView = (ListView) findViewById(R.id.lv_tx_listview);
		listView.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		listView.addFooterView(loadMoreView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public int visibleItemCount;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			
				int itemsLastIndex = adapter.getCount() - 1; // last index of the data items
				int lastIndex = itemsLastIndex + 1; // plus the footer view
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) {
				}
			}
	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				this.visibleItemCount = visibleItemCount;
				// With the first visible item at 3 and 8 items visible, the last visible index is
				// 10.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		// Paging is reset before the first request so the list starts from page 0.
		start = 0;
		itemlist.clear();
		getTxRecordData(start, pageSize);
	}
	private void getTxRecordData(int pageStart, int size) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("custId", User.uCustId);
		params.put("custMobile", User.uAccount);
		params.put("start", String.valueOf(pageStart));
		params.put("pageSize", String.valueOf(size));
		params.put("ordstatus", casStatus); //trans status
		params.put("dateStart", startdate);
		params.put("dateEnd", endDate);
		inloading = true;
		MyHttpClient.post(mContext, Urls.WITHDRAW_RECORD,params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Logger.json(responseBody);
				String string = new String(responseBody);
				System.out.println("[成功返回响应..]");
				System.out.println(string);
				// Starts as a six-character value that can never equal an eight-character date
				// prefix, so the first row of each page gets a title even when it shares its day
				// with the last row of the page before.
				String respDate = "000000"; // date of the previous item, for group titles
				try {
					JSONObject jsonObject = new JSONObject(string);
					JSONObject repBody = jsonObject.getJSONObject("REP_BODY");
					String status = repBody.getString("RSPCOD");
					// success return
					if (status.equals("000000")) {
						JSONArray array = new JSONArray();
						try {
							total = repBody.getInt("total");
							array = repBody.getJSONArray("tranList");
							int len = array.length();
							// start advances only when rows arrived and more were expected; the
							// footer text then tells whether another page remains.
							if (start * pageSize < total && len > 0) {
								start++;
								if (start * pageSize >= total) {
									mloadMore.setText("没有更多了!");
								} else {
									mloadMore.setText("点击加载更多!");
								}
							}
							cashOrdItem item;
							for (int i = 0; i < len; i++) {
								item = new cashOrdItem();
								item.setCasId(array.getJSONObject(i).getString("casOrdNo"));
								item.setCustId(array.getJSONObject(i).getString("custId"));
								item.setTxAmount(array.getJSONObject(i).getString("txamt"));
								item.setNetamt(array.getJSONObject(i).getString("netrecamt"));
								item.setCasStatus(array.getJSONObject(i).getString("ordstatus"));
								item.setSuccTime(array.getJSONObject(i).getString("sucDate"));
								item.setUpdateTime(array.getJSONObject(i).getString("modifyDate"));
								item.setCreatTime(array.getJSONObject(i).getString("casDate"));
								item.setCasDesc(array.getJSONObject(i).getString("casDesc"));
								item.setCardNo(array.getJSONObject(i).getString("cardNo"));
								
								// A casDate shorter than 8 characters throws here; the catch below
								// keeps the rows added so far and notifies the adapter of them.
								String creTime = item.getCreatTime().substring(0, 8);
								// Consecutive rows whose casDate starts with the same eight
								// characters share one title, which is shown only on the first of
								// them.
								if (respDate.equals(creTime)) {
									item.setShowTitle(false);
								} else {
									item.setShowTitle(true);
									respDate = creTime;
								}
								itemlist.add(item);
							}
							// Visibility follows the accumulated list, so a later empty page still
							// leaves earlier rows visible.
							if (itemlist.size() > 0) {
								listView.setVisibility(View.VISIBLE);
								mLlnodata.setVisibility(View.GONE);
								if (adapter == null) {
									adapter = new TxordAdapter(mContext, itemlist);
									listView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else {
								listView.setVisibility(View.GONE);
								mLlnodata.setVisibility(View.VISIBLE);
							}
						} 
						
						catch (Exception e) {
							e.printStackTrace();
							adapter.notifyDataSetChanged();
						}
					} else { // fail request or not no data..
						T.showInCenterShort(mContext, repBody.getString("RSPMSG"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				inloading = false;
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Clears the flag here as well as in onFinish, so a failed request does not block
				// later taps.
				inloading = false;
			}
		});
	}
	@Override
	public void onDateChanged(DatePicker view, int selYear, int monthOfYear, int dayOfMonth) {
		year = selYear;
		month = monthOfYear + 1;
		day = dayOfMonth;
		if (month < 10) {
			monthstr = "0" + month;
		} else
			monthstr = String.valueOf(month);
		if (day < 10) {
			daystr = "0" + day;
		} else
			daystr = String.valueOf(day);

		// The field shows the date with dashes, while the value kept for the request drops them.
		if (slectDateFlg == 0) {
			mStartdate.setText(year + "-" + monthstr + "-" + daystr);
			startdate = year + monthstr + daystr;
		}
		if (slectDateFlg == 1) {
			mEndDate.setText(year + "-" + monthstr + "-" + daystr);
			endDate = year + monthstr + daystr;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_txrec_search:
			searchList();
			break;
		case R.id.tv_txrec_endtime:
			slectDateFlg = 1;
			showDateDialog();
			break;
		case R.id.tv_txrec_starttime:
			slectDateFlg = 0;
			showDateDialog();
			break;
		default:
			break;
		}
	}
	private void searchList() {
		// Because both values share the same fixed-width digit format, comparing them as integers
		// matches calendar order; equal dates are allowed.
		if (TextUtils.isEmpty(startdate)) {
			T.showInCenterShort(mContext, "请选择开始日期");
			return;
		} else if (TextUtils.isEmpty(endDate)) {
			T.showInCenterShort(mContext, "请选择截止日期");
			return;
		} else if (Integer.valueOf(endDate) < Integer.valueOf(startdate)) {
			T.showInCenterShort(mContext, "截止日期须大于等于开始日期");
			return;
		}
		// Paging is reset and the old rows are cleared and shown as gone before the new request,
		// so results from the earlier range never mix with the new ones.
		start = 0;
		itemlist.clear();
		adapter.notifyDataSetChanged();
		getTxRecordData(start, pageSize);
	}
	// datePiskerDialog
	private void showDateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Both buttons only dismiss the dialog; the date was already stored by onDateChanged as
		// the picker moved, so cancelling does not undo it.
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		View view = View.inflate(mContext, R.layout.dialog_date, null);
		DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.datePicker);
		dialog.setTitle("选择日期");
		dialog.setView(view);
		dialog.show();
		// initDateTime keeps Calendar's zero-based month, which is what DatePicker.init expects,
		// so the picker opens on today's date.
		initDateTime(); // start the picker at the current date
		datePicker.init(year, month, day, this);
	}
	
	private void initDateTime() {
		Calendar cl = Calendar.getInstance();
		year = cl.get(Calendar.YEAR);
		month = cl.get(Calendar.MONTH);
		day = cl.get(Calendar.DAY_OF_MONTH);
		hour = cl.get(Calendar.HOUR);
		minute = cl.get(Calendar.MINUTE);
	}

	
	@Override
	public void onSelectClick(String id) {
		
	}
	
}
