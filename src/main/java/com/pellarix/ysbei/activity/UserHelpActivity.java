/*
 * Loads the help entries from the server and shows them in a list. initView builds an empty
 * helplist, hands it to HelpAdapter and shows the no-data view, then calls loadData. loadData
 * posts topic=help to Urls.LOADHELP and, on a success response, refills helplist from the result
 * array and swaps the no-data view for the list. Tapping the no-data view calls loadData again, so
 * a failed first load can be retried.
 */
package com.pellarix.ysbei.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.adapter.HelpAdapter;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.beans.HelpItem;
import com.pellarix.ysbei.globle.Urls;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class UserHelpActivity extends BaseActivity {

    private ListView mList;
    private Context mContext;
    private ArrayList<HelpItem> helplist;
    private HelpAdapter adapter;
    private LinearLayout mLlnodata;//无数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_help);
        initView();
    }

    private void initView(){
        mContext=this;
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        // getSupportActionBar is used without a null check, so the activity's theme must supply an
        // action bar.
        ActionBar actbar=getSupportActionBar();
        actbar.setTitle("常见问题");
        actbar.setDisplayHomeAsUpEnabled(true);
        actbar.show();
        // helplist is the list object given to the adapter, and loadData clears and refills this
        // same object rather than replacing it, so the adapter keeps seeing current data.
        helplist=new ArrayList<>();
        adapter=new HelpAdapter(mContext,helplist);
        mList=(ListView)findViewById(R.id.lv_user_help_list);
        mList.setAdapter(adapter);
        mLlnodata=(LinearLayout)findViewById(R.id.ll_help_nodata);
        // The no-data view starts visible and stays so until a response yields at least one entry;
        // tapping it is the only way to reload.
        mLlnodata.setVisibility(View.VISIBLE);
        mLlnodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        loadData();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    private void loadData() {
        //加载帮助信息
        HashMap<String, String> params = new HashMap<>();
        params.put("topic","help");
        MyHttpClient.post(mContext, Urls.LOADHELP, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json(responseBody);
                BasicResponse responseData = null;
                try {
                    // If the body is not valid JSON the exception is only printed and responseData
                    // stays null, so the screen is left unchanged and no message is shown.
                    responseData = new BasicResponse(responseBody, mContext).getResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (responseData != null && responseData.isSuccess()) {
                    JSONArray jsonArray=new JSONArray();
                    try {
                        jsonArray=responseData.getJsonBody().getJSONArray("result");
                        // Clearing before parsing makes each successful load replace the list;
                        // without it a retry would duplicate entries.
                        if(helplist.size()>0){
                            helplist.clear();
                        }
                       for(int i=0;i<jsonArray.length();i++){
                           HelpItem item=new HelpItem();
                           // Each entry needs string keys title, item and content. A missing key
                           // throws; entries parsed before it stay in helplist, the adapter is
                           // told and an error is shown.
                           item.setTitle(jsonArray.getJSONObject(i).getString("title"));
                           item.setSegNo(jsonArray.getJSONObject(i).getString("item"));
                           item.setItemConten(jsonArray.getJSONObject(i).getString("content"));
                           helplist.add(item);
                       }
                        // An empty result array leaves helplist empty and falls to the else
                        // branch, showing the no-data view again.
                        if(helplist.size()>0){
                            mList.setVisibility(View.VISIBLE);
                            mLlnodata.setVisibility(View.GONE);
                            if(adapter==null){
                                adapter=new HelpAdapter(mContext,helplist);
                                mList.setAdapter(adapter);
                            }else{
                                adapter.refresh(helplist);
                                adapter.notifyDataSetChanged();
                            }
                        }else{
                            mList.setVisibility(View.GONE);
                            mLlnodata.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Reached when the result array is missing or an entry lacks a key; the
                        // adapter is notified so entries added before the failure are drawn, while
                        // the list and no-data visibility stay as they were.
                        adapter.notifyDataSetChanged();
                        T.showCustomeFail(mContext, "读取帮助信息错误");
                    }


                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only a toast is shown; views keep their current visibility.
                T.showCustomeFail(mContext, "网络错误,请检查网络");
            }
        });
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
}
