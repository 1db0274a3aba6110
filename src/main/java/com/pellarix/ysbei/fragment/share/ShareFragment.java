/*
 * Drives the share tab. Six entry views each start one share-side activity, and three sort views
 * switch the profit-record list between bill, day and month. sortby is the one path for both a tap
 * and onResume. It colours the chosen sort, shows the "share"+sort cache at once through
 * showRecords, and fetches Urls.PROFITS_RECORDS when that cache is missing or at least 600 seconds
 * old. Each answer is cached under the sort it was requested for, and shown only if that sort is
 * still the chosen one.
 */
package com.pellarix.ysbei.fragment.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.activity.CapitaPolicyActivity;
import com.pellarix.ysbei.activity.CapitaPoolActivity;
import com.pellarix.ysbei.activity.CashDeposActivity;
import com.pellarix.ysbei.activity.MembUpgradActivity;
import com.pellarix.ysbei.activity.ShareActivity;
import com.pellarix.ysbei.activity.ShareBenefitActivity;
import com.pellarix.ysbei.adapter.RecordAdapter;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.beans.RecordItem;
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
 * The share tab: an entry to each share-side screen, and the profit records (分润记录) in the sorts
 * bill, day and month, each cached as "share" + sort and fetched again when the cache is ten minutes old.
 */
public class ShareFragment extends Fragment {
    private ShareViewModel shareViewModel;
    /**
     * entryIds and entryScreens are paired by index: the view at index i opens the screen at index
     * i. Both arrays must keep the same length and order.
     */
    private final int[] entryIds = {R.id.tv_fshare_pool, R.id.tv_fshare_invite, R.id.tv_fshare_benefit,
            R.id.tv_fshare_depos, R.id.tv_fshare_upgrad, R.id.tv_fshare_policy};
    private final Class<?>[] entryScreens = {CapitaPoolActivity.class, ShareActivity.class, ShareBenefitActivity.class,
            CashDeposActivity.class, MembUpgradActivity.class, CapitaPolicyActivity.class};
    /**
     * Same order as sortViews; sortby matches the two by index to colour the chosen sort.
     */
    private final String[] sorts = {"bill", "day", "month"};
    private TextView[] sortViews;
    /**
     * The last chosen sort, starting as "bill". onResume replays it, so the tab comes back on the
     * same sort.
     */
    private String sort = "bill";
    private LinearLayout mNodata;
    private ListView listView;
    private ArrayList<RecordItem> itemlist;
    private RecordAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shareViewModel = new ViewModelProvider(this).get(ShareViewModel.class);
        View root = inflater.inflate(R.layout.fragment_share, container, false);
        for (int i = 0; i < entryIds.length; i++) {
            // Copied into a final local so each listener keeps its own screen rather than reading
            // the loop index at click time.
            final Class<?> screen = entryScreens[i];
            root.findViewById(entryIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), screen));
                }
            });
        }
        sortViews = new TextView[]{root.findViewById(R.id.tv_fshare_bill), root.findViewById(R.id.tv_fshare_day),
                root.findViewById(R.id.tv_fshare_month)};
        for (int i = 0; i < sorts.length; i++) {
            final String s = sorts[i];
            sortViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortby(s);
                }
            });
        }
        mNodata = root.findViewById(R.id.ll_fshare_nodata);
        itemlist = new ArrayList<RecordItem>();
        adapter = new RecordAdapter(getActivity(), itemlist);
        listView = root.findViewById(R.id.lv_fshare_records);
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running sortby on every resume repeats the cache age check, so a list that went stale
        // while the tab was away is fetched again.
        sortby(sort);
    }

    /** Shows the cached records of that sort, and fetches them when there are none or they are old. */
    private void sortby(String sort) {
        this.sort = sort;
        for (int i = 0; i < sorts.length; i++) {
            sortViews[i].setTextColor(getResources().getColor(sorts[i].equals(sort) ? R.color.colorPrimary : R.color.text_default));
        }
        JSONObject cache = User.getDatacacheWithtime(getContext().getApplicationContext(), "share" + sort);
        showRecords(cache);
        if (cache == null || Long.valueOf(TimeUtils.calDateDifferent(cache.optString("time"), TimeUtils.getCurTimeStr())) >= 600) {
            getRecords(sort);
        }
    }

    private void showRecords(JSONObject body) {
        itemlist.clear();
        // A null cache gives an empty array, so the list empties and the no-data view shows while
        // the fetch runs.
        JSONArray list = body == null ? new JSONArray() : body.optJSONArray("tranList");
        String lastTitle = "";
        try {
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject one = list.getJSONObject(i);
                RecordItem item = new RecordItem();
                // Reads the field that sortby set just before, so every row carries the sort being
                // shown.
                item.setSort(sort);
                item.setLogDate(one.optString("logDate"));
                item.setCreateTime(one.optString("createTime"));
                item.setNotice(one.optString("notice"));
                item.setType(one.optString("type"));
                item.setAmount(one.optString("amount"));
                item.setDeposite(one.optString("deposite"));
                item.setApplyamt(one.optString("applyamt"));
                item.setMonth(one.optString("month"));
                // The first row of each date (bill), month (day) or year (month) carries the heading.
                String title = "bill".equals(sort) ? item.getLogDate() : "day".equals(sort) ? item.getMonth() : item.getMonth().substring(0, 4);
                // lastTitle starts empty, so the first row gets a heading unless its own title is
                // empty. After that, a row gets a heading only when its title differs from the row
                // above, so rows of one group must arrive next to each other.
                item.setShowtitle(!title.equals(lastTitle));
                lastTitle = title;
                itemlist.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        // The list and the no-data view are switched as a pair, so exactly one of them is visible.
        listView.setVisibility(itemlist.size() > 0 ? View.VISIBLE : View.GONE);
        mNodata.setVisibility(itemlist.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void getRecords(final String sort) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("custId", User.uCustId);
        map.put("custMobile", User.uAccount);
        // The sort is sent and captured as final because the user may switch sorts before the
        // answer arrives.
        map.put("sort", sort);
        MyHttpClient.post(getActivity(), Urls.PROFITS_RECORDS, map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Logger.json(response);
                try {
                    BasicResponse res = new BasicResponse(response, getActivity()).getResult();
                    // getContext is null once the fragment is detached. The check comes before
                    // SaveDatacache, which needs a context.
                    if (res == null || getContext() == null) return;
                    if (res.isSuccess()) {
                        User.SaveDatacache(getContext().getApplicationContext(), "share" + sort, res.getJsonBody());
                        // Comparing with the current sort stops a late answer for another sort
                        // from replacing the visible list. That answer is still cached, so
                        // switching to its sort shows it at once.
                        if (sort.equals(ShareFragment.this.sort)) showRecords(res.getJsonBody());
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
}
