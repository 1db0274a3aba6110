/*
 * Lists saved bank cards, each row showing the bank name, a card type label from its code, a
 * masked number and a bank icon picked by matching the bank name. getView caches child views in a
 * ViewHolder, alternates two rounded backgrounds by position, and shows the delete control only
 * for items whose isEdit is true. Tapping the row reports the card number and type, and tapping
 * delete reports the number. Both go to the single listener set with setOnItemClickListener.
 * getDrawableId maps a bank name to an icon resource and writes the draid and colorId fields as it
 * goes.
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
import com.pellarix.ysbei.beans.BankCardItem;

import java.util.List;

public class PayCardListAdapter extends BaseAdapter {

	private Context context;
	private List<BankCardItem> list;
	private int draid;
	private boolean flag;
	private int colorId;
	private String cardno;
	Drawable draw_fast;
	
	public PayCardListAdapter(Context context, List<BankCardItem> list, boolean flag) {
		this.context = context;
		this.list = list;
		this.flag = flag;
	}
     
	/**
	 * Only swaps the list reference; the rows change once notifyDataSetChanged is called on the
	 * adapter.
	 */
	public void refresh(List<BankCardItem> list){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final BankCardItem detail = list.get(position);
		ViewHolder viewHolder;
		// Child views are looked up once per inflated row and kept in the tag. Recycled rows read
		// them back from there.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pay_card_list, null);
			viewHolder.llContBox		  = (LinearLayout) convertView
					.findViewById(R.id.item_paycard_content);
			viewHolder.bankImageView    = (ImageView) convertView
					.findViewById(R.id.iv_paycard_img);
			viewHolder.bankNameTextView    = (TextView) convertView
					.findViewById(R.id.item_tv_paybank_name);
			viewHolder.bankCardTypeView  = (TextView) convertView
					.findViewById(R.id.item_tv_paybank_cardtype);
			viewHolder.lastNumberTextView     = (TextView) convertView
					.findViewById(R.id.item_tv_paycard_no);
			viewHolder.deleteTextView     = (TextView) convertView
					.findViewById(R.id.item_tv_pcard_delete);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		detail.getUrl();
		viewHolder.bankNameTextView.setText(detail.getBankName());
		// Type codes other than "02" and "01" leave the label from the row's previous use.
		if ("02".equals(detail.getCardType())) {
			viewHolder.bankCardTypeView.setText("信用卡");
		}else if ("01".equals(detail.getCardType())) {
			viewHolder.bankCardTypeView.setText("储蓄卡");
		}
		// Visibility is set in both branches so a recycled row does not keep the delete control
		// from another item.
		if (detail.isEdit()) {
			viewHolder.deleteTextView.setVisibility(View.VISIBLE);
		}else {
			viewHolder.deleteTextView.setVisibility(View.GONE);
		}
		
		// The cardno field is overwritten on every bind and read only within this call.
		cardno = detail.getCardNo();
		StringBuilder cardBuilder = new StringBuilder(cardno);
		String showC = "";
		// One star goes in for each character beyond the first and last four, with a space before
		// each group of four. For 16 characters this gives " **** ****" (10 chars), and the check
		// below adds a trailing space. For 19 it gives " **** **** ***" (14 chars) with no space
		// added.
		for (int i = 0; i < cardno.length()-8; i++) {
			if (i%4 == 0) {
				showC +=" ";
			}
			showC += "*";
		}
		if (showC.length() == 10) {
			showC += " ";
		}
		// Characters from 4 up to length−4 are replaced by the mask. A 16-character number
		// therefore reads as its first four, " **** **** ", then its last four. The number needs
		// at least 8 characters, or start exceeds end and replace throws.
		cardBuilder.replace(4, cardno.length()-4, showC);
		
		viewHolder.lastNumberTextView.setText(cardBuilder);
		int imagei = getDrawableId(detail.getBankName());
		Drawable draw = context.getResources().getDrawable(imagei);
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
		viewHolder.bankImageView.setImageDrawable(draw);

		// Even positions get the blue background and odd ones the red. Both are set because rows
		// are recycled.
		if (position % 2 == 0) {
			viewHolder.llContBox.setBackground(context.getResources()
					.getDrawable(R.drawable.rounded_storebg_blue));
		} else {
			viewHolder.llContBox.setBackground(context.getResources()
					.getDrawable(R.drawable.rounded_storebg_red));
		}
		// Both listeners are recreated on each bind so they capture this row's item.
		// mOnItemClickListener must be set before the first tap, since neither handler checks it
		// for null.
		viewHolder.llContBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemClickListener.onSelectClick(detail.getCardNo(),detail.getCardType());
			}
		});
		viewHolder.deleteTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnItemClickListener.onDeleteClick(detail.getCardNo());
			}
		});
		return convertView;
	}

	/**
	 * Tests bank name substrings in order and stops at the first match, so a name holding two keys
	 * gets the earlier one. With no match it falls to the default icon and background. It writes
	 * both resources into draid and colorId and returns only the icon. bankName must not be null.
	 */
	private int getDrawableId(String bankName) {
    	draid = 0;
    	colorId = R.drawable.rounded_bank_yinlian;
    	if (bankName.contains("建设银行")) {
			draid = R.mipmap.ccb;
			colorId = R.drawable.rounded_bank_ccb;
		}else if (bankName.contains("中国银行")) {
			draid = R.mipmap.cb;
			colorId = R.drawable.rounded_bank_cb;
		}else if (bankName.contains("交通银行")) {
			draid = R.mipmap.comm;
			colorId = R.drawable.rounded_bank_comm;
		}else if (bankName.contains("农业银行")) {
			draid = R.mipmap.abc;
			colorId = R.drawable.rounded_bank_abc;
		}else if (bankName.contains("工商银行")) {
			draid = R.mipmap.icbc;
			colorId = R.drawable.rounded_bank_icbc;
		}else if (bankName.contains("平安银行")) {
			draid = R.mipmap.pingan;
			colorId = R.drawable.rounded_bank_pingan;
		}else if (bankName.contains("光大银行")) {
			draid = R.mipmap.ceb;
			colorId = R.drawable.rounded_bank_ceb;
		}else if (bankName.contains("民生银行")) {
			draid = R.mipmap.cmbc;
			colorId = R.drawable.rounded_bank_cmbc;
		}else if (bankName.contains("华夏银行")) {
			draid = R.mipmap.hxb;
			colorId = R.drawable.rounded_bank_hxb;
		}
		else if (bankName.contains("邮政")||bankName.contains("储蓄")) {
			draid = R.mipmap.post;
			colorId = R.drawable.rounded_bank_post;
		}
		else if (bankName.contains("招商银行")) {
			draid = R.mipmap.cmb;
			colorId = R.drawable.rounded_bank_cmb;
		}
		else if (bankName.contains("浦发银行")||bankName.contains("浦东发展")) {
			draid = R.mipmap.spd;
			colorId = R.drawable.rounded_bank_spd;
		}
		else if (bankName.contains("中信银行")) {
			draid = R.mipmap.citic;
			colorId = R.drawable.rounded_bank_citic;
		}
		else if (bankName.contains("兴业银行")) {
			draid = R.mipmap.cib;
			colorId = R.drawable.rounded_bank_cib;
		}
		else if (bankName.contains("广发银行")) {
			draid = R.mipmap.gdb;
			colorId = R.drawable.rounded_bank_gdb;
		}
		else {
			draid = R.mipmap.yinlian;
			colorId = R.drawable.rounded_bank_yinlian;
    	}
		return draid;
    }
    
    /**
     * Returns the last four characters, or "" for null. A non-null string shorter than four
     * throws.
     */
    private String getlastcode(String cardno){    	
    	if (cardno == null) {
			return "";
		}else {
			return cardno.substring(cardno.length()-4, cardno.length());
		}
    }
    /**
     * Holds the child views found once per inflated row, reached through the row's tag.
     */
    class ViewHolder {
		/** 银行卡显示框 */
		LinearLayout llContBox;
		/** 银行图标 */
		ImageView bankImageView;
		/** 银行卡名称*/
		TextView bankNameTextView;
		/** 银行卡类型*/
		TextView bankCardTypeView;
		/** 银行卡号*/
		TextView lastNumberTextView;
		/** 删除*/
		TextView deleteTextView;
		/** 右箭头符号 */
		ImageView rightImage;
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public interface onItemClickListener {
		/**
		 * 选择
		 * @param cardNo 
		 * @param cardType
		 */
		void onSelectClick(String cardNo, String cardType);
		
		/**
		 * 删除
		 * @param cardNo 
		 */
		void onDeleteClick(String cardNo);
	}
	/**
	 * The single callback for both select and delete taps.
	 */
	private onItemClickListener mOnItemClickListener;
}
