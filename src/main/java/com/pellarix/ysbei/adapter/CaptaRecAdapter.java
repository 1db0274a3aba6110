/*
 * Shows allocation records as rows with the record type, the credited amount and the formatted
 * creation time, using a ViewHolder stored in the view tag for recycled rows.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.AllocRecItem;

import java.util.ArrayList;
import java.util.List;

public class CaptaRecAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private List<AllocRecItem> arrayList;
	
	public CaptaRecAdapter(Context mContext,ArrayList<AllocRecItem> arrayList) {
		super();
		this.mContext = mContext;
		this.arrayList = arrayList;
		this.inflater = LayoutInflater.from(mContext);
	}

	public void setArrayList(List<AllocRecItem> arrayList) {
		this.arrayList = arrayList;
	}
	
	@Override
	public int getCount() {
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
		final AllocRecItem contact = arrayList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_capita_record, null);
			holder.rectype = (TextView) convertView.findViewById(R.id.tv_item_cap_recordtype);
			holder.recamt = (TextView) convertView.findViewById(R.id.tv_item_cap_recamt);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_item_cap_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The amount string is read as hundredths and cut to a whole number: 12345 becomes 123.45,
		// shown as +123. A non-numeric string makes Double.valueOf throw.
		Double amount=Double.valueOf(arrayList.get(position).getRecAmount())/100d;
		holder.recamt.setText("+"+amount.intValue());
		holder.rectype.setText(arrayList.get(position).getRecordtype());
		// Any failure while formatting, such as a null string or one shorter than twelve
		// characters, is swallowed, and the time view then keeps its previous text.
		try {
			String crDate=arrayList.get(position).getCreateTime();
			// Expects a compact yyyyMMddHHmmss timestamp and inserts dashes, a space and colons;
			// everything from index 12 onward becomes the seconds part.
			String time=crDate.substring(0,4)+"-"+crDate.substring(4,6)+"-"+crDate.substring(6,8)+" "+crDate.substring(8,10)+":"+crDate.substring(10,12)+":"+crDate.substring(12);
			holder.timeView.setText(time);
		} catch (Exception e) {
		}
		return convertView;
	}
	
	private class ViewHolder {
		public TextView recamt;
		public TextView rectype;
		public TextView timeView;
	}
}
