/*
 * Lists the user's terminals page by page from SY0028.json and shows an empty-state panel until
 * any arrive. getDeviceData posts custId, custMobile, the page index start and pageSize, and sets
 * inloading. Its callback then appends rows to itemlist, advances start and updates the footer
 * text. The footer link asks for the next page while start*pageSize is below total and no request
 * is out. Tapping the empty panel restarts from page 0 with a cleared list. The add link only asks
 * the user to contact their service provider.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.adapter.WallCodeAdapter;
import com.pellarix.ysbei.beans.WallCodeItem;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银设备
 */
public class EquipActivity extends AppCompatActivity implements WallCodeAdapter.onItemClickListener{

	private ActionBar actbar;
	private Context mContext;
	private TextView mAdd,mloadMore;
	private LinearLayout mLlnodata;
	private View loadMoreView;
    private ListView listView;
    private WallCodeAdapter adapter;
	private ArrayList<WallCodeItem> itemlist;
	/**
	 * Index of the next page to request, sent as the start parameter; it counts pages, not rows,
	 * and is reset to 0 before a full reload.
	 */
	private int start = 0;
	private int pageSize =5;
	/**
	 * Position of the last visible row, updated on every scroll callback.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Row count from the last successful response; while it is 0, start*pageSize<total is false,
	 * so the footer reports that everything is loaded.
	 */
	private int total = 0;
	/**
	 * True from posting a request until onFinish or onFailure; the footer and empty-panel taps
	 * check it so requests do not overlap.
	 */
	private boolean inloading = false;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
        	finish();
            return true;
        }
        return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equip);
		actbar = getSupportActionBar();
        actbar.setTitle("收银设备");
        actbar.setDisplayHomeAsUpEnabled(true);
        mContext=this;
        mAdd = (TextView)findViewById(R.id.tv_equip_add);
        mAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				T.showInCenterLong(mContext, "请联系您的服务商申请安装");
			}
		});
        itemlist = new ArrayList<>();
        mLlnodata = (LinearLayout)findViewById(R.id.ll_equip_nodata);
        mLlnodata.setVisibility(View.VISIBLE);
        mLlnodata.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap while a request is out waits for its answer.
				if (inloading) {
					return;
				}
				start = 0;
				itemlist.clear();
				getDeviceData(start,pageSize);
			}
		});
        adapter = new WallCodeAdapter(mContext,itemlist);
        adapter.setOnItemClickListener( this);
        // The footer row is inflated once and added to the list; its text tracks whether more
        // pages remain.
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        mloadMore =(TextView)loadMoreView.findViewById(R.id.tv_item_loadmore);
        mloadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The next page is fetched only when rows remain and no request is out; in every
				// other case the footer switches to its finished text.
				if(start*pageSize<total&&inloading==false){
					T.showInCenterShort(mContext, "加载中..");
					getDeviceData(start,pageSize);
				}else{
					T.showInCenterShort(mContext, "已加载完成");
					mloadMore.setText("没有更多了");
				}
			}
		});
        
        listView = (ListView)findViewById(R.id.lv_equip_listview);
        // The list stays hidden, with the empty panel showing, until a response brings at least
        // one row.
        listView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        listView.addFooterView(loadMoreView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
        	public int visibleItemCount;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = adapter.getCount();  
		        if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {  
		        
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
				this.visibleItemCount = visibleItemCount;  
		        // With firstVisibleItem 3 and 4 rows visible, visibleLastIndex becomes 6.
		        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;  
			}
		});
        
        // Initial load of page 0.
        start = 0;
    	itemlist.clear();
    	getDeviceData(start,pageSize);
	}

	private void getDeviceData(int mstart,int mpageSize) {  
	   	HashMap<String, String> map = new HashMap<>();
	   	map.put("custId",  User.uCustId);
		map.put("custMobile", User.uAccount);
		map.put("start", String.valueOf(mstart));
		map.put("pageSize", String.valueOf(mpageSize));
		map.put("termType", "01");
		// Set before posting; the callbacks clear it.
		inloading = true;
		MyHttpClient.post(mContext, "SY0028.json", map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Logger.json(responseBody);
				String json = new String(responseBody);
				System.out.println("[成功返回响应..]");
				System.out.println(json);
				JSONObject object=null;
				try {
					object = new JSONObject(json);
					JSONObject repBody = object.getJSONObject("REP_BODY");
					
						// A present but empty REP_BODY ends the handler with nothing changed.
						if(repBody==null||repBody.length()<=0){
							return;
						}
						if(repBody.getString("RSPCOD").equals("000000")){
							JSONArray termList=null;
							termList=new JSONArray();
							try {
								total = repBody.getInt("total");
								termList = repBody.getJSONArray("termList");
								int listlen = termList.length();
								// start advances only when a non-empty page arrives and rows
								// remain. With total 12 and pageSize 5, it moves 0→1→2→3, and at 3
								// the check 15>=12 switches the footer to "没有更多了!".
								if(start*pageSize<total&&listlen>0){
									start++;
									if(start*pageSize>=total){
										mloadMore.setText("没有更多了!");
									}else{
										mloadMore.setText("点击加载更多!");
									}
								}
								// Rows are appended after earlier pages; callers that start over
								// clear itemlist first.
								for (int i = 0; i < listlen; i++){
									WallCodeItem item = new WallCodeItem();
									item.setCustId(termList.getJSONObject(i).getString("custId"));
									item.setStoreId(termList.getJSONObject(i).getString("storeId"));
									item.setStoreName(termList.getJSONObject(i).getString("storeName"));
									item.setDeviceId(termList.getJSONObject(i).getString("terminalNo"));
									item.setTermType(termList.getJSONObject(i).getString("terminalType"));
									itemlist.add(item);
									}
								if(itemlist.size()>0) {
									listView.setVisibility(View.VISIBLE);
									mLlnodata.setVisibility(View.GONE);
									if(adapter == null){
										adapter = new WallCodeAdapter(mContext, itemlist);
										listView.setAdapter(adapter);
									}else{
										adapter.notifyDataSetChanged();
									}
								}else{
									listView.setVisibility(View.GONE);
									mLlnodata.setVisibility(View.VISIBLE);
								}
							}catch(Exception e) {
								adapter.notifyDataSetChanged();
								T.showInCenterShort(mContext, "获取失败");
							}
						
						}else{
							// Non-success codes show RSPMSG; getString throws if it is absent, and
							// the outer catch logs that.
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
			// A failure only releases the loading guard, so a later tap can request again.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				inloading = false;
			}
		});
	}

	@Override
	public void onSelectClick(String codes) {
	}
	
	
}
