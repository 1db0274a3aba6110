/*
 * Shows withdrawal orders, one row per CashOrderItem, with a detail box that the user can expand
 * or collapse by tapping either the status text or the box itself. Each bind formats two
 * timestamps, maps the status code to a Chinese label, converts the two amounts from hundredths
 * into yuan and copies the remaining fields as text. Rows are recycled through a ViewHolder kept
 * in the view tag, so every value and both click listeners are set again on each bind.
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
import com.pellarix.ysbei.beans.CashOrderItem;

import java.util.ArrayList;

public class CashListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<CashOrderItem> arrayList;
	
	public CashListAdapter(Context mContext,ArrayList<CashOrderItem> arrayList) {
		super();
		this.mContext = mContext;
		this.arrayList = arrayList;
		this.inflater = LayoutInflater.from(mContext);
	}

	public void setArrayList(ArrayList<CashOrderItem> arrayList) {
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
		final CashOrderItem cashOrdlist = arrayList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_cashorder_list, null);
			
			holder.llContBox = (LinearLayout)convertView.findViewById(R.id.ll_item_crd_detail);
			holder.cashordNo = (TextView) convertView.findViewById(R.id.tv_item_txlist_cashOrdNo);
			holder.cashAmout = (TextView) convertView.findViewById(R.id.tv_item_txlist_amount);
			holder.completeAmout = (TextView) convertView.findViewById(R.id.tv_item_txlist_completeAmout);
			holder.createTime = (TextView) convertView.findViewById(R.id.tv_item_txlist_createTime);
			holder.updateTime = (TextView) convertView.findViewById(R.id.tv_item_txlist_updateTimee);
			holder.cashType = (TextView) convertView.findViewById(R.id.tv_item_txlist_cashType);
			holder.cashTypeId = (TextView) convertView.findViewById(R.id.tv_item_txlist_cashTypeId);
			holder.status = (TextView) convertView.findViewById(R.id.tv_item_txlist_status);
			holder.txfee = (TextView) convertView.findViewById(R.id.tv_item_txlist_txfee);
			holder.settleCardNo = (TextView) convertView.findViewById(R.id.tv_item_txlist_settleCardNo);
			holder.settleBankName = (TextView) convertView.findViewById(R.id.tv_item_txlist_settleBankName);
			holder.status = (TextView) convertView.findViewById(R.id.tv_item_txlist_status);
			holder.descrip = (TextView) convertView.findViewById(R.id.tv_item_txlist_descrip);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// holder is assigned more than once, so the anonymous listeners cannot capture it; this
		// final copy can be captured.
		final ViewHolder finalViewHolder = holder;
		// Toggles the detail box between VISIBLE and GONE; this state lives only in the view, not
		// in the item.
		holder.status.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if(finalViewHolder.llContBox.getVisibility()==View.VISIBLE){
					finalViewHolder.llContBox.setVisibility(View.GONE);
				}else{
					finalViewHolder.llContBox.setVisibility(View.VISIBLE);
				}
			}
		});
		// The box toggles itself the same way, so a tap on an expanded box collapses it again.
		holder.llContBox.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if(finalViewHolder.llContBox.getVisibility()==View.VISIBLE){
					finalViewHolder.llContBox.setVisibility(View.GONE);
				}else{
					finalViewHolder.llContBox.setVisibility(View.VISIBLE);
				}
			}
		});
		
		String crDate=arrayList.get(position).getCreateTime();
		// Turns a yyyyMMddHHmmss string into year 年 month 月 day 日 followed by HH:mm:ss. There is
		// no guard here, so a null string or one shorter than fourteen characters throws while
		// binding.
		crDate=crDate.substring(0,4)+"年"+crDate.substring(4,6)+"月"+crDate.substring(6,8)+"日"+crDate.substring(8,10)+":"+crDate.substring(10,12)+":"+crDate.substring(12,14);
		holder.createTime.setText(crDate);
		
		String upDate=arrayList.get(position).getUpdateTime();
		// Uses the same format as the creation time, with the same fourteen-character requirement.
		upDate=upDate.substring(0,4)+"年"+upDate.substring(4,6)+"月"+upDate.substring(6,8)+"日"+upDate.substring(8,10)+":"+upDate.substring(10,12)+":"+upDate.substring(12,14);
		holder.updateTime.setText(upDate);
		
		String status=arrayList.get(position).getStatus();
		// Codes 00 to 06 map to fixed labels; any other code leaves the status text as it was.
		if("00".equals(status)){
			holder.status.setText("待处理");
		}else if("01".equals(status)){
			holder.status.setText("待审核");
		}else if("02".equals(status)){
			holder.status.setText("审核通过");
		}else if("03".equals(status)){
			holder.status.setText("待出款");
		}else if("04".equals(status)){
			holder.status.setText("已出款");
		}else if("05".equals(status)){
			holder.status.setText("审核不通过");
		}else if("06".equals(status)){
			holder.status.setText("出款不成功");
		}
		
		String cashOrdNo=arrayList.get(position).getCashordNo();
		holder.cashordNo.setText(cashOrdNo);
		
		// Amounts are stored in hundredths and printed as a double: 1050 becomes 10.5元 and 1000
		// becomes 10.0元. A non-numeric string makes Double.valueOf throw.
		Double cashAmount=Double.valueOf(arrayList.get(position).getCashAmout())/100d;
		holder.cashAmout.setText(cashAmount+"元");
		
		Double completeAmount=Double.valueOf(arrayList.get(position).getCompleteAmout())/100d;
		holder.completeAmout.setText(completeAmount+"元");
		
		// The remaining fields are copied as given, with no formatting.
		holder.cashType.setText(arrayList.get(position).getCashType());
		
		holder.cashTypeId.setText(arrayList.get(position).getCashTypeId());
		
		holder.txfee.setText(arrayList.get(position).getTxfee());
		
		holder.settleCardNo.setText(arrayList.get(position).getSettleCardNo());
		
		holder.settleBankName.setText(arrayList.get(position).getSettleBankName());
		
		holder.descrip.setText(arrayList.get(position).getDescrip());
		
		return convertView;
	}
	
	class ViewHolder {
		LinearLayout  llContBox; 
		TextView cashordNo;
		TextView cashAmout;
		TextView completeAmout;
		TextView createTime;
		TextView updateTime;
		TextView cashType;
		TextView cashTypeId;
		TextView txfee;
		TextView status;
		TextView settleCardNo;
		TextView settleBankName;
		TextView descrip;
	}
}
