/*
 * Fills a list of saved addresses, one row per addresItem, showing the contact name, the mobile,
 * the joined address text and a default-address mark. Each row shows either a delete or a select
 * button, depending on the item's edit flag. A tap on either button passes the item's number to
 * the onItemClickListener registered through setOnItemClickListener. Rows are recycled through a
 * ViewHolder stored in the view tag, so every bound value and listener is applied again on each
 * getView call.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.addresItem;

import java.util.List;

public class AddrListAdapter extends BaseAdapter{
	private List<addresItem> list;
	private Context context;
	private int colorId;
	private boolean flag;
	private int draid;
	private String cardno;
	Drawable draw_fast;

	public AddrListAdapter(Context context,List<addresItem> list,boolean flag) {
		super();
		this.context=context;
		this.list=list;
		this.flag=flag;
	}

	/**
	 * Only swaps the list reference; the ListView shows the new rows once notifyDataSetChanged is
	 * called.
	 */
	public void refresh(List<addresItem> list){
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The item is captured as final so the click listeners below report this row's own item
		// number.
		final addresItem  detail =  list.get(position);
		ViewHolder holder = null;
		// A new row is inflated and its child views are looked up only once; a recycled row reuses
		// the holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_addr_list, null);
			holder.llContBox = (LinearLayout)convertView.findViewById(R.id.item_addr_content);
			holder.checkboxView = (ImageView)convertView.findViewById(R.id.item_iv_addr_check);
			holder.NameTextView = (TextView)convertView.findViewById(R.id.item_tv_contact_name);
			holder.mobileTextView = (TextView)convertView.findViewById(R.id.item_tv_contac_mobile);
			holder.detailTextView = (TextView)convertView.findViewById(R.id.item_tv_addr_detail);
			holder.deleteTextView = (TextView)convertView.findViewById(R.id.item_tv_addr_delete);
			holder.selectTextView = (TextView)convertView.findViewById(R.id.item_tv_addr_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//显示联系人信息
		holder.NameTextView.setText(detail.getContactName());
		holder.mobileTextView.setText(detail.getMobile());
		// The four parts are joined with no separator, in province, city, district, detail order.
		holder.detailTextView.setText(detail.getProvince()+detail.getCity()+detail.getDistrct()+detail.getDetails());
		holder.itemNo=detail.getItemNo();
		//默认地址勾选状态
		holder.isDefault=detail.getDefaultcheck();
		// Only a default-check value of 2 shows the checked mark and any other number shows
		// unchecked. A non-numeric string makes Integer.valueOf throw NumberFormatException.
		if (Integer.valueOf(holder.isDefault)==2) {
			holder.checkboxView.setImageResource(R.mipmap.checked);
		}else{
			holder.checkboxView.setImageResource(R.mipmap.uncheck);
		}
		
		//设置按钮
		if(detail.isEdit()){
			holder.deleteTextView.setVisibility(View.VISIBLE);
			holder.selectTextView.setVisibility(View.GONE);
		}else{
			holder.deleteTextView.setVisibility(View.GONE);
			holder.selectTextView.setVisibility(View.VISIBLE);
		}
		// Listeners are set on every bind rather than only at inflation, because a recycled row
		// must report the item now bound to it. The listener must be registered before the user
		// can tap.
		holder.deleteTextView.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				mOnItemClickListener.onDeleteClick(detail.getItemNo());
			}
		});

		holder.selectTextView.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				mOnItemClickListener.onSelectClick(detail.getItemNo());
			}
		});
		
		return convertView;
	}
	
	
	class ViewHolder {
		LinearLayout  llContBox; 
		ImageView checkboxView;
		TextView NameTextView;
		TextView mobileTextView;
		TextView detailTextView; 
		String itemNo; //流水号
		TextView selectTextView; //选择地址
		TextView deleteTextView; //删除地址
		String isDefault;
	}

	// 用于回调的监听
	private onItemClickListener mOnItemClickListener;
	/**
	 * Callbacks receive the item number of the tapped row, not its position.
	 */
	public interface onItemClickListener {
		public void onDeleteClick(String Itemno);
		public void onSelectClick(String Itemno);
	}

	public void setOnItemClickListener(onItemClickListener mOnItemClickListener) {
		this. mOnItemClickListener = mOnItemClickListener;
	}
	
}
