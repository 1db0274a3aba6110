/*
 * Binds OrderItem records to rows of item_order_list, each with a summary line and a detail panel
 * that a tap on the query text toggles. getView caches child views in a ViewHolder and alternates
 * white and light gray backgrounds by row position. It formats the amount and two stamps, masks
 * long card numbers in one view while showing them whole in another, and turns status codes into
 * labels. It has no outside click callback; all interaction stays inside the row.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.OrderItem;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private Context context;
	private List<OrderItem> list;
	private int draid;
	private boolean flag;
	private int colorId;
	
	public OrderListAdapter(Context context, List<OrderItem> list, boolean flag) {
		this.context = context;
		this.list = list;
		this.flag = flag;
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
		
		// Child views are looked up once per inflated row and kept in the tag. Recycled rows read
		// them back from there.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order_list, null);
			viewHolder.llContBox		  = (LinearLayout) convertView
					.findViewById(R.id.item_billord_content);
			viewHolder.detailContaView    = (LinearLayout) convertView
					.findViewById(R.id.item_tl_ord_details);
			viewHolder.orderNoTextView    = (TextView) convertView
					.findViewById(R.id.item_tv_bill_orderno);
			viewHolder.orderAmoutTextView  = (TextView) convertView
					.findViewById(R.id.tv_bill_ordamt);
			viewHolder.orderAmout2TextView  = (TextView) convertView
					.findViewById(R.id.item_tv_bill_ordamount);
			viewHolder.createTimeTextView     = (TextView) convertView
					.findViewById(R.id.tv_bill_createTime);
			viewHolder.createTimeText2View     = (TextView) convertView
					.findViewById(R.id.item_tv_bill_createTime2);
			viewHolder.queryOrderTextView     = (TextView) convertView
					.findViewById(R.id.tv_bill_orddetail);
			viewHolder.updateTimeTextView     = (TextView) convertView
					.findViewById(R.id.tv_bill_updatetime);
			viewHolder.statusrTextView     = (TextView) convertView
					.findViewById(R.id.tv_bill_ordstatus);
			viewHolder.status2TextView     = (TextView) convertView
					.findViewById(R.id.item_tv_bill_status);
			viewHolder.paycardTextView       = (TextView) convertView
					.findViewById(R.id.tv_bill_paycard);
			viewHolder.settleCardTextView = (TextView) convertView
					.findViewById(R.id.tv_bill_settlecard);
			viewHolder.paycard2TextView = (TextView) convertView
					.findViewById(R.id.item_tv_bill_paycard);
			viewHolder.settleCard2TextView = (TextView) convertView
					.findViewById(R.id.item_tv_bill_settcard);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//装载深色或浅色背景
		if (position % 2 == 0) {
			viewHolder.llContBox.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
		} else {
			viewHolder.llContBox.setBackgroundColor(context.getResources()
					.getColor(R.color.gray_bg_light));
		}
		viewHolder.orderNoTextView.setText(detail.getPrdOrdNo());
		//交易金额
		Double oramt = Double.valueOf(detail.getOrdAmt())/100;
		viewHolder.orderAmoutTextView.setText(oramt.toString());
		viewHolder.orderAmout2TextView.setText(oramt.toString()+" 元");
		// One try covers both stamps and both cards. A throw in any step, such as a stamp shorter
		// than 12 characters, skips the rest, and those views keep the text from the row's earlier
		// use.
		try {
			//支付时间
			String createTimeStr = detail.getCreateTime();
			// The month is parsed as an int, so "03" shows as 3. Day and the two colon-separated
			// fields follow, then everything from character 12 on.
			int month = Integer.valueOf(createTimeStr.substring(4, 6));
			StringBuilder builder = new StringBuilder(month + "月")
			.append(createTimeStr.substring(6, 8) + "日")
			.append(createTimeStr.substring(8, 10) + ":")
			.append(createTimeStr.substring(10, 12) + ":")
			.append(createTimeStr.substring(12));
			
			viewHolder.createTimeTextView.setText(builder.toString());
			// The second view puts characters 0–4 and "年" in front of the same text.
			viewHolder.createTimeText2View.setText(createTimeStr.substring(0,4)+"年"+builder.toString());
			
			//更新时间
			String updateTimeStr = detail.getModifyTime();
			int upmonth = Integer.valueOf(updateTimeStr.substring(4,6));
			StringBuilder upbuilder = new StringBuilder(upmonth+"月")
			.append(updateTimeStr.substring(6,8)+"日")
			.append(updateTimeStr.substring(8,10)+":")
			.append(updateTimeStr.substring(10,12)+":")
			.append(updateTimeStr.substring(12));
			viewHolder.updateTimeTextView.setText(updateTimeStr.substring(0,4)+"年"+upbuilder.toString());
			
			//结算卡
			String settCard = detail.getSettleCardno().toString().trim();
			viewHolder.settleCard2TextView.setText(settCard);
			// A number of 16 or more characters shows a fixed prefix plus its last four, so a
			// 19-character number ending in 5678 shows "结***5678". A shorter one shows whole.
			if (settCard.length() >= 16) {
				StringBuffer s = new StringBuffer("结***").append(settCard.substring(settCard.length()-4, settCard.length()));
				viewHolder.settleCardTextView.setText(s.toString());
			}else{
				viewHolder.settleCardTextView.setText(settCard);
			}
			
			//支付卡
			String payCard = detail.getPayCardno().trim();
			viewHolder.paycard2TextView.setText(payCard);
			// Same rule as the settlement card, with the other prefix.
			if (payCard.length() >= 16) {
				StringBuffer s = new StringBuffer("付***").append(payCard.substring(payCard.length()-4, payCard.length()));
				viewHolder.paycardTextView.setText(s.toString());
			}else{
				viewHolder.paycardTextView.setText(payCard);
			}
		} catch (Exception e) {
			//打印错误信息
			e.printStackTrace();
		}
		//交易状态
		String ordststus = detail.getOrdStatust();
		if ("00".equals(ordststus)) {
			ordststus = "未处理";
		}else if ("01".equals(ordststus)) {
			ordststus = "成功";
		}else if ("02".equals(ordststus)) {
			ordststus = "失败";
		}else if ("03".equals(ordststus)) {
			ordststus = "可疑交易";
		}else if ("04".equals(ordststus) || "05".equals(ordststus)) {
			ordststus = "待支付";
		}else if ("06".equals(ordststus)) {
			ordststus = "未支付";
		}else if ("07".equals(ordststus)) {
			ordststus = "已退货";
		}
		viewHolder.statusrTextView.setText(ordststus);
		viewHolder.status2TextView.setText(ordststus);
		
		//订单明细
		// The panel starts hidden on each bind, so a recycled row does not show it open.
		viewHolder.detailContaView.setVisibility(View.GONE);
		// A final copy lets the anonymous listener reach this row's holder. The listener is
		// replaced on each bind.
		final ViewHolder finalViewHolder = viewHolder;
		viewHolder.queryOrderTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle reads the panel's current visibility rather than a stored flag, so
				// the state lives only in the view and resets on every bind.
				if (finalViewHolder.detailContaView.getVisibility() == View.VISIBLE) {
					finalViewHolder.detailContaView.setVisibility(View.GONE);
				}else {
					finalViewHolder.detailContaView.setVisibility(View.VISIBLE);
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, reached through the row's tag. Each pair
	 * of views, with and without "2" in the name, gets the same data, some in different forms, as
	 * set in getView.
	 */
	class ViewHolder {
		/** 交易记录显示框 */
		LinearLayout llContBox;
		/** 交易订单详情显示框 */
		LinearLayout detailContaView;
		/** 交易金额 */
		TextView orderAmoutTextView;
		/** 交易金额 */
		public TextView orderAmout2TextView;
		/** 交易时间 */
		TextView createTimeTextView;
		/** 交易时间 */
		public TextView createTimeText2View;
		/** 订单号 */
		TextView orderNoTextView;
		/** 交易状态 */
		TextView statusrTextView;
		/** 交易状态 */
		public TextView status2TextView;
		/** 支付卡*/
		TextView paycardTextView;
		/** 结算卡*/
		TextView settleCardTextView;
		/** 支付卡*/
		public TextView paycard2TextView;
		/** 结算卡*/
		public TextView settleCard2TextView;
		/** 更新时间 */
		public TextView updateTimeTextView;
		/**查询订单*/
		TextView queryOrderTextView;
	}
}
