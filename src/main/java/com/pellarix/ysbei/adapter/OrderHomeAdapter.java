/*
 * Binds each OrderItem of a list to a row of the item_home_order layout for an Android list view,
 * and reuses inflated rows through a ViewHolder kept in each row's tag. getView shows the product
 * name and turns the amount from hundredths into a decimal with a leading "+". It rewrites the
 * creation stamp as month, day and time, and picks a payment icon from the pay type code. A tap on
 * the amount passes the row's order number to the listener set through setOnItemClickListener.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.OrderItem;

import java.util.List;

public class OrderHomeAdapter extends BaseAdapter {

	private Context context;
	private List<OrderItem> list;
	private int draid;
	private boolean flag;
	private int colorId;
	
	public OrderHomeAdapter(Context context, List<OrderItem> list, boolean flag) {
		this.context = context;
		this.list = list;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		// The row count follows the current list, so the list must not be null when the view asks
		// for it.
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
     
	/**
	 * Only swaps the list reference; the rows change once notifyDataSetChanged is called on the
	 * adapter.
	 */
	public void refresh(List<OrderItem> list){
		this.list = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final OrderItem detail = list.get(position);
		ViewHolder viewHolder;
		
		// With no recycled row, the layout is inflated once and its child views are looked up and
		// cached in the tag. A recycled row takes the cached holder instead of searching again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_home_order, null);
			viewHolder.llContBox		  = (LinearLayout) convertView
					.findViewById(R.id.item_homeord_content);
			viewHolder.paytypeImgView  = (ImageView) convertView
					.findViewById(R.id.item_v_home_paytype);
			viewHolder.orderAmoutTextView  = (TextView) convertView
					.findViewById(R.id.item_tv_home_ordamt);
			viewHolder.prdNameTextView  = (TextView) convertView
					.findViewById(R.id.item_tv_prdname);
			viewHolder.createTimeTextView  = (TextView) convertView
					.findViewById(R.id.item_tv_home_createTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.prdNameTextView.setText(detail.getPrductName());
		//订单金额
		Double amt = Double.valueOf(detail.getOrdAmt())/100;
		viewHolder.orderAmoutTextView.setText("+"+amt.toString());
		// A new listener is set on each bind so the tap reports this row's item, not the item from
		// the view's earlier use.
		viewHolder.orderAmoutTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemClickListener.onSelectClick(detail.getPrdOrdNo());
			}
		});
		try {
			//支付时间
			String createTimeStr = detail.getCreateTime();
			// Characters 4–6 of the stamp are parsed as an int, so "03" shows as 3. Characters 6–8
			// follow, then 8–10 and 10–12 each with a colon, then everything from 12 on. A stamp
			// shorter than 12 characters throws and lands in the catch.
			int month = Integer.valueOf(createTimeStr.substring(4, 6));
			StringBuilder createTime = new StringBuilder(month + "月")
			.append(createTimeStr.substring(6, 8) + "日")
			.append(createTimeStr.substring(8, 10) + ":")
			.append(createTimeStr.substring(10, 12) + ":")
			.append(createTimeStr.substring(12));
			
			viewHolder.createTimeTextView.setText(createTime.toString());
			//支付方式
			String paytype_str = detail.getPayType().trim();
			// Codes other than the four listed get the same icon as "03". If the time step throws
			// first, the icon is not set and the row keeps its previous one.
			if (paytype_str.equals("04")) {
				//微信
				viewHolder.paytypeImgView.setImageResource(R.mipmap.wechpay);
			} else if (paytype_str.equals("05")) {
				//支付宝
				viewHolder.paytypeImgView.setImageResource(R.mipmap.alipa);
			} else if (paytype_str.equals("06")) {
				//易闪付
				viewHolder.paytypeImgView.setImageResource(R.mipmap.ysfpay);
			} else if (paytype_str.equals("03")) {
				//银联
				viewHolder.paytypeImgView.setImageResource(R.mipmap.yinlian);
			}else {
				//其他
				viewHolder.paytypeImgView.setImageResource(R.mipmap.yinlian);
			}
			
		} catch (Exception e) {
			//打印错误信息
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		/** 订单记录显示框 */
		public LinearLayout llContBox;
		/** 订单金额 */
		public TextView orderAmoutTextView;
		/** 支付时间 */
		public TextView createTimeTextView;
		/** 支付图标 */
		public ImageView paytypeImgView;
		/** 商品名称 */
		public TextView prdNameTextView;
	}

	public interface onClickListener {
		/**
		 * 选择
		 */
		void onSelectClick(String prdOrdNo);
	}
	/**
	 * It is called without a null check, so it must be set before any amount is tapped.
	 */
	private onClickListener mOnItemClickListener;

	public void setOnItemClickListener(onClickListener listener) {
		mOnItemClickListener = listener;
	}
}
