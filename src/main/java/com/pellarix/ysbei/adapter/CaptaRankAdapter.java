/*
 * Fills a ranking list with one row per AllocTopItem: the customer name with a masked mobile, a
 * count with the 户 suffix, and a badge picked from the rank string. Rows are recycled through a
 * ViewHolder kept in the view tag, so every field is written again on each bind. The data list can
 * be swapped through setArrayList.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.AllocTopItem;

import java.util.ArrayList;
import java.util.List;

public class CaptaRankAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private List<AllocTopItem> arrayList;
	
	public CaptaRankAdapter(Context mContext,ArrayList<AllocTopItem> arrayList) {
		super();
		this.mContext = mContext;
		this.arrayList = arrayList;
		this.inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the list reference only; the list view picks up the change after
	 * notifyDataSetChanged.
	 */
	public void setArrayList(List<AllocTopItem> arrayList) {
		this.arrayList = arrayList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty rather than throwing.
		return arrayList==null?0:arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final AllocTopItem contact = arrayList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_caprank_layout, null);
			holder.rankImgView = (ImageView) convertView.findViewById(R.id.iv_item_caprank_rank);
			holder.custName = (TextView) convertView.findViewById(R.id.tv_item_caprank_custname);
			holder.incNumView = (TextView) convertView.findViewById(R.id.tv_item_caprank_innumb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String mobile=arrayList.get(position).getUsrMobile();
		// Only the last four digits of the mobile are kept: a name N and mobile 13800001234 give
		// N(*1234). A mobile shorter than four characters makes substring throw.
		holder.custName.setText(arrayList.get(position).getCustName()+"(*"+(mobile.substring(mobile.length()-4,mobile.length()))+")");
		// The count is shown as given, followed by the unit character 户.
		holder.incNumView.setText(arrayList.get(position).getIncNumbe()+"户");
		
		// Ranks "1" to "10" map to badges l1 to l10. Any other value shows no badge.
		String str=arrayList.get(position).getRank();
		if("1".equals(str)){
			holder.rankImgView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.l1));
		}else if("2".equals(str)){
			holder.rankImgView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.l2));
		}else if("3".equals(str)){
			holder.rankImgView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.l3));
		}else if("4".equals(str)){
			holder.rankImgView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.l4));
		}else if("5".equals(str)){
			holder.rankImgView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.l5));
		}else if("6".equals(str)){
			holder.rankImgView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.l6));
		}else if("7".equals(str)){
			holder.rankImgView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.l7));
		}else if("8".equals(str)){
			holder.rankImgView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.l8));
		}else if("9".equals(str)){
			holder.rankImgView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.l9));
		}else if("10".equals(str)){
			holder.rankImgView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.l10));
		}else{
			// Clearing the image matters for recycled rows, which would otherwise keep the
			// previous row's badge.
			holder.rankImgView.setImageDrawable(null);
		}
		return convertView;
	}
	
	private class ViewHolder {
		public ImageView rankImgView;
		public TextView rankView;
		public TextView custName;
		public TextView incNumView;
	}
}
