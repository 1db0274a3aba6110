/*
 * Shows a list of BankItem entries as rows that hold only the bank name. The row layout is
 * inflated, adjusted in code and given one TextView built at runtime. The holder kept in the view
 * tag lets recycled rows reuse that TextView.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.BankItem;

import java.util.List;

public class BankAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private List<BankItem> arrayList;
	
	public BankAdapter(Context mContext,List<BankItem> arrayList) {
		super();
		this.mContext = mContext;
		this.arrayList = arrayList;
		this.inflater = LayoutInflater.from(mContext);
	}

	public void setArrayList(List<BankItem> arrayList) {
		this.arrayList = arrayList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives.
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_auto_layout, null);
			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.auto_adapter_layout);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(params);
			// Padding values here are in pixels, while the text size below is in scaled pixels,
			// the TextView default unit.
			layout.setPadding(10, 10, 10, 10);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setOrientation(LinearLayout.VERTICAL);
			holder.bankName = new TextView(mContext);
			holder.bankName.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.bankName.setGravity(Gravity.CENTER);
			holder.bankName.setTextSize(16);
			holder.bankName.setPadding(15, 25, 15, 25);
			// The TextView is added only when the row is first created; adding it on every bind
			// would stack extra name views in recycled rows.
			layout.addView(holder.bankName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BankItem contact = arrayList.get(position);
		holder.bankName.setText(arrayList.get(position).getBankName());
		return convertView;
	}
	
	class ViewHolder {
		public TextView bankName;
		public TextView bankCode;
		public TextView cvnFlg;
		public TextView bankCnaps;
	}

	/**
	 * Has the same effect as setArrayList: it replaces the list without notifying, so the caller
	 * has to trigger the redraw.
	 */
	public void refresh(List<BankItem> list) {
		this.arrayList = list;
	}
	
}
