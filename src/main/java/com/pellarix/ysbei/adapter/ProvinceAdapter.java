/*
 * Shows a list of region entries, each a map, as single-line text rows. The row's TextView is
 * built in code and added to the inflated layout once, at inflation. Later binds only set its
 * text, taken from the first non-empty value among provName, cityName and disTrictName.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProvinceAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Each map's name values must be Strings, or the casts in getView throw ClassCastException.
	 */
	private ArrayList<HashMap<String, Object>> arrayList;

	public ProvinceAdapter(Context context, ArrayList<HashMap<String, Object>> list){
		this.mContext = context;
		this.arrayList = list;
		this.inflater = LayoutInflater.from(context);
	}

	//设置列表信息
	public void setArrayList(ArrayList<HashMap<String, Object>> arrayList){
		this.arrayList = arrayList;
	}


	@Override
	public int getCount() {
		return this.arrayList == null ? 0: this.arrayList.size();
	}

	@Override
	public Object getItem(int position){
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_auto_layout, null);
			LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.auto_adapter_layout);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Created only on first inflation, so a recycled row keeps exactly one text view.
			viewHolder.txtView = new TextView(mContext);
			viewHolder.txtView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			viewHolder.txtView.setGravity(Gravity.CENTER);
			// The text size is in sp and the padding in pixels: 15 on the left, 30 above and
			// below.
			viewHolder.txtView.setTextSize(16);
			viewHolder.txtView.setPadding(15, 30, 0, 30);
			layout.addView(viewHolder.txtView);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Province name wins, then city, then district; a row with none of them shows empty text.
		// A map with provName "" and cityName "X" shows X, since TextUtils.isEmpty treats empty
		// like null.
		String name = (String)arrayList.get(position).get("provName");
		if(TextUtils.isEmpty(name)){
			name = (String)arrayList.get(position).get("cityName");
			if(TextUtils.isEmpty(name)){
				name = (String)arrayList.get(position).get("disTrictName");
				if(TextUtils.isEmpty(name))
					name="";
			}
		}
		viewHolder.txtView.setText(name);
		return convertView;
	}
	
	class ViewHolder{
		TextView txtView;
	}
}
