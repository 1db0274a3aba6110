/*
 * Lists bank branches grouped by sort letter and shows a letter header only above the first row of
 * each group. The SectionIndexer methods turn a row's first sort character into its char code and
 * find the first row with that character. getView compares the two to decide whether the header is
 * shown. The list must already be ordered so that rows with the same letter are next to each
 * other.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.utils.BankbranchMode;

import java.util.List;

public class BankBranchAdapter extends BaseAdapter implements SectionIndexer{
	private List<BankbranchMode> list = null;
	private Context mContext;
	
	public BankBranchAdapter(Context mContext, List<BankbranchMode> list) {
		this.mContext = mContext;
		this.list = list;
	}
	
	/**
	 * Unlike the setters in the other adapters, this also calls notifyDataSetChanged, so the list
	 * redraws at once.
	 */
	public void updateListView(List<BankbranchMode> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final BankbranchMode mContent = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bank_branch_list, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_city_sort_listview_item_title);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.tv_city_sort_listview_item_catalog);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		int section = getSectionForPosition(position);//获取首字母的assic码
		// Example: sort letters A, A, B give section 65 for rows 0 and 1, whose first position is
		// 0, so only rows 0 and 2 show a header.
		if(position == getPositionForSection(section)){
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());//显示首字母
			System.out.println("getSortLetters=="+mContent.getSortLetters());
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(this.list.get(position).getName());//列表显示名称
		System.out.println("getName="+list.get(position).getName());
		return convertView;
	}
	
	final static class ViewHolder{
		TextView tvLetter;
		TextView tvTitle;
	}
	
	public int getSectionForPosition(int position){
		// The section is the char code of the first sort character, so the sort letters must be
		// non-empty.
		char c = list.get(position).getSortLetters().charAt(0);
		return (int)c;
	}
	public int getPositionForSection(int section){
		// Scans linearly from the top, so each call costs up to one pass over the list. Returns -1
		// when no row matches.
		for(int i = 0;i<getCount(); i++){
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if(firstChar == section){
				return i;
			}
		}
		return -1;
	}
	
	private String getAlpha(String str){
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if(sortStr.matches("[A-Z]")){
			return sortStr;
		}else{
			return "#";
		}
	}
	@Override
	public Object[] getSections() {
		return null;
	}
}
