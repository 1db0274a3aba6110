/*
 * Lists the logged-in merchant's orders on the report tab. onResume shows the "report" cache at
 * once, and asks Urls.TRADE_ORDLIST again when there is no cache or the cache is at least 600
 * seconds old. A successful answer is cached and passed to showOrders, which rebuilds the list
 * that OrdReportAdapter reads. The adapter calls onSelectClick with an order number, and that
 * opens OrderDetailActivity.
 */
package com.pellarix.ysbei.fragment.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.activity.OrderDetailActivity;
import com.pellarix.ysbei.adapter.OrdReportAdapter;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.beans.OrderItem;
import com.pellarix.ysbei.globle.Urls;
import com.pellarix.ysbei.globle.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pellarix.ysbei.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report tab: the merchant's orders of every status (Urls.TRADE_ORDLIST without ordstatus)
 * through OrdReportAdapter, kept as the "report" cache; tapping an amount opens the order.
 */
public class ReportFragment extends Fragment implements OrdReportAdapter.onClickListener {
    private ReportViewModel reportViewModel;
    /**
     * Handed to the adapter by reference, so showOrders changes it in place and then notifies.
     * Assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<OrderItem> orderlist = new ArrayList<OrderItem>();
    private OrdReportAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        reportViewModel = new ViewModelProvider(this).get(ReportViewModel.class);
        View root = inflater.inflate(R.layout.fragment_report, container, false);
        final TextView title = root.findViewById(R.id.tv_report_title);
        // The title comes from ReportViewModel's LiveData, observed with the view's lifecycle so
        // updates stop once the view is destroyed.
        reportViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                title.setText(s);
            }
        });
        //报表订单列表
        adapter = new OrdReportAdapter(getActivity(), orderlist, false);
        adapter.setOnItemClickListener(this);
        ListView listView = root.findViewById(R.id.lv_report_ordlist);
        listView.setAdapter(adapter);
        // The empty view shows whenever the list has no rows: before the first load, and when
        // tranList is missing.
        listView.setEmptyView(root.findViewById(R.id.tv_report_nodata));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a login the tab keeps whatever rows it already has and sends no request.
        if (!User.login) return;
        //缓存十分钟内显示缓存，否则重新查询
        JSONObject cache = User.getDatacacheWithtime(getContext().getApplicationContext(), "report");
        if (cache != null) showOrders(cache);
        // calDateDifferent gives the gap between the cache's time and now, tested against 600. A
        // cache aged 300 is shown and kept; one aged 720 is shown and then fetched again.
        if (cache == null || Long.valueOf(TimeUtils.calDateDifferent(cache.optString("time"), TimeUtils.getCurTimeStr())) >= 600) {
            getOrderlist();
        }
    }

    private void getOrderlist() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("custId", User.uCustId);
        map.put("custMobile", User.uAccount);
        MyHttpClient.post(getActivity(), Urls.TRADE_ORDLIST, map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The user may have left the tab before the answer came.
                if (!isAdded()) return;
                try {
                    BasicResponse res = new BasicResponse(response, getActivity()).getResult();
                    // An answer without REP_BODY is dropped silently, the same as a network
                    // failure in onFailure.
                    if (res == null) return;
                    if (res.isSuccess()) {
                        // The cache holds the whole REP_BODY plus a "time" stamp, which onResume
                        // checks on the next visit.
                        User.SaveDatacache(getContext().getApplicationContext(), "report", res.getJsonBody());
                        showOrders(res.getJsonBody());
                    } else {
                        T.showInCenterShort(getActivity(), res.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    private void showOrders(JSONObject body) {
        orderlist.clear();
        JSONArray jsonArray = body.optJSONArray("tranList");
        // A missing tranList leaves the list empty instead of failing. Each field is read with
        // optString, so an absent key becomes an empty string.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject o = jsonArray.optJSONObject(i);
            OrderItem orderItem = new OrderItem();
            orderItem.setPrdOrdNo(o.optString("prdordNo"));
            orderItem.setPrductName(o.optString("goodsName"));
            orderItem.setOrdAmt(o.optString("ordamt"));
            orderItem.setRefundAmt(o.optString("refundAmt"));
            orderItem.setOrdStatust(o.optString("ordstatus"));
            orderItem.setPayType(o.optString("payType"));
            orderItem.setChanCode(o.optString("chanCode"));
            orderItem.setPayCardno(o.optString("cardNo"));
            orderItem.setCreateTime(o.optString("ordtime"));
            orderlist.add(orderItem);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectClick(String ordno) {
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        intent.putExtra("ordno", ordno);
        startActivity(intent);
    }
}
