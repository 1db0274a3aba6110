/*
 * One list view serves every level of the pick. Its adapter is swapped from provinces to the
 * chosen province's cities and, for addresses with districts, to districts fetched from the
 * server. The click handler tells the level apart by the adapter class and by whether a province
 * is already taken. mProvince and mCity carry the earlier choices until pick hands everything to
 * the callback. setContent must come before the dialog is shown, because onCreateView reads the
 * title and list it stores.
 */
package com.pellarix.ysbei.wedget;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.Tool.Logger;
import com.pellarix.ysbei.Tool.MyHttpClient;
import com.pellarix.ysbei.Tool.T;
import com.pellarix.ysbei.adapter.DistrictAdapter;
import com.pellarix.ysbei.adapter.ProvinceAdapter;
import com.pellarix.ysbei.beans.BasicResponse;
import com.pellarix.ysbei.globle.Urls;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks a province, then one of its cities ("cityList" of the province map). For a store or home
 * address (the province's "addrType" is "3") it then loads that city's districts from
 * Urls.DISTRICT and picks one; otherwise the district comes back as "". The caller dismisses the
 * dialog in getProvinceIdAndCityId.
 */
public class ProvCityListDialog extends DialogFragment {
    /**
     * The province addrType that also asks for a district.
     */
    private static final String ADDR_WITH_DISTRICT = "3";
    private IGetProvinceIdAndCityId mCallback;
    private String mTitle;
    private ArrayList<HashMap<String, Object>> mProvinces;
    /**
     * mProvince is the province chosen in this showing; mCity is the city whose districts are on
     * screen.
     */
    private HashMap<String, Object> mProvince, mCity;
    private ListView mListView;

    public interface IGetProvinceIdAndCityId {
        void getProvinceIdAndCityId(String provName, String provId, String cityName, String cityId,
                                    String distName, String distId);
    }

    public ProvCityListDialog(IGetProvinceIdAndCityId callback) {
        mCallback = callback;
        setStyle(STYLE_NO_TITLE, 0);
    }

    public void setContent(String title, ArrayList<HashMap<String, Object>> provinces) {
        mTitle = title;
        mProvinces = provinces;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_provcity_list, container, false);
        ((TextView) view.findViewById(R.id.tv_provdialog_title)).setText(mTitle);
        // Drops a province left from an earlier showing, so the first tap counts as a province
        // again.
        mProvince = null;
        mListView = (ListView) view.findViewById(R.id.lv_provdialog);
        mListView.setAdapter(new ProvinceAdapter(getActivity(), mProvinces));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getItemAtPosition reads from the current adapter, so the map is a province, a
                // city or a district depending on the level shown.
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                // The district level is tested first, because mProvince is already set at that
                // point too.
                if (parent.getAdapter() instanceof DistrictAdapter) {
                    pick(mCity, String.valueOf(item.get("distName")), String.valueOf(item.get("distId")));
                } else if (mProvince == null) {
                    mProvince = item;
                    mListView.setAdapter(new ProvinceAdapter(getActivity(),
                            (ArrayList<HashMap<String, Object>>) item.get("cityList")));
                } else if (ADDR_WITH_DISTRICT.equals(mProvince.get("addrType"))) {
                    getDistrict(item);
                } else {
                    // Any other address type ends at the city with an empty district name and id.
                    pick(item, "", "");
                }
            }
        });
        return view;
    }

    private void pick(HashMap<String, Object> city, String distName, String distId) {
        // Each value goes through String.valueOf, so a key missing from a map arrives as the text
        // "null".
        mCallback.getProvinceIdAndCityId(String.valueOf(mProvince.get("provName")), String.valueOf(mProvince.get("provId")),
                String.valueOf(city.get("cityName")), String.valueOf(city.get("cityId")), distName, distId);
    }

    /** Urls.DISTRICT: cityId in, REP_BODY "district": [{distId, distName}] out. */
    private void getDistrict(final HashMap<String, Object> city) {
        // The context is taken once, so the handler's toasts and district adapter use the same
        // activity.
        final Context context = getActivity();
        HashMap<String, String> params = new HashMap<>();
        params.put("cityId", String.valueOf(city.get("cityId")));
        MyHttpClient.post(context, Urls.DISTRICT, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Logger.json(bytes);
                try {
                    // When getResult yields null, the handler returns and the city list stays on
                    // screen.
                    BasicResponse result = new BasicResponse(bytes, context).getResult();
                    if (result == null) {
                        return;
                    }
                    // A refused request shows the server's message and also leaves the city list
                    // in place.
                    if (!result.isSuccess()) {
                        T.showInCenterShort(context, result.getMsg());
                        return;
                    }
                    JSONArray district = result.getJsonBody().getJSONArray("district");
                    // a city without districts is picked as it is
                    if (district.length() == 0) {
                        pick(city, "", "");
                        return;
                    }
                    // Each entry becomes a map with the distId and distName keys that the click
                    // handler reads back.
                    ArrayList<HashMap<String, Object>> list = new ArrayList<>();
                    for (int j = 0; j < district.length(); j++) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("distId", district.getJSONObject(j).getString("distId"));
                        map.put("distName", district.getJSONObject(j).getString("distName"));
                        list.add(map);
                    }
                    // mCity must be set before the adapter swap, because a district tap builds the
                    // pick from it.
                    mCity = city;
                    mListView.setAdapter(new DistrictAdapter(context, list));
                } catch (JSONException e) {
                    e.printStackTrace();
                    T.showInCenterShort(context, "读取区县信息错误");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Only a toast is shown; tapping the city again sends the request again.
                T.showInCenterShort(context, "获取区县失败");
            }
        });
    }
}
