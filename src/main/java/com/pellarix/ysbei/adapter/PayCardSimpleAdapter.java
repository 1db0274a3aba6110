/*
 * Binds a list of bank cards to rows that show the bank's logo and background, its name, a debit
 * or credit label and a masked card number. getView reuses each row's views through a ViewHolder
 * kept in the row's tag. It masks the number, then calls getDrawableId, which returns the logo and
 * also sets the colorId field that getView reads next for the background. Tapping a row's select
 * text hands that card's unmasked number to the listener given to setOnItemClickListener, which
 * must be set before any tap.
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

public class PayCardSimpleAdapter extends BaseAdapter {
    private Context context;
    private List<BankCardItem> list;
    private boolean flag;
    Drawable draw_fast;
    private int draid;
    private int colorId;
    /**
     * Card number of the row bound last; each getView call overwrites it before masking.
     */
    private String cardno;
    //定义监听接口
    private onItemClickListener mOnItemClickListener;
    /**
     * Keeps the caller's list itself, so changes the caller makes to it are what getCount and
     * getView read.
     */
    public PayCardSimpleAdapter(Context context, List<BankCardItem> listcard, boolean flag) {
        this.context=context;
        this.list=listcard;
        this.flag=flag;
    }
    /**
     * Swaps in the new list without notifying the list view; rows change only once
     * notifyDataSetChanged is called on this adapter.
     */
    public void refresh(List<BankCardItem> listcard) {
        this.list = listcard;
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
        ViewHolder viewHolder=null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pay_card_simplelist, null);
            viewHolder.llContBox=(LinearLayout) convertView.findViewById(R.id.item_paycard_simple);
            viewHolder.bankImageView = (ImageView) convertView.findViewById(R.id.iv_paycard_img);
            viewHolder.bankNameTextView = (TextView) convertView.findViewById(R.id.item_tv_paybank_name);
            viewHolder.bankCardTypeView = (TextView) convertView.findViewById(R.id.item_tv_paybank_cardtype);
            viewHolder.lastNumberTextView = (TextView) convertView.findViewById(R.id.item_tv_paycard_no);
            viewHolder.selectTextView = (TextView) convertView.findViewById(R.id.item_tv_pcard_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        detail.getUrl();

        viewHolder.bankNameTextView.setText(detail.getBankName());

        // Card type "02" shows credit card and "01" shows debit card. Any other code leaves the
        // text as it was, so a recycled row keeps the previous card's type.
        if ("02".equals(detail.getCardType())) {
            viewHolder.bankCardTypeView.setText("信用卡");
        } else if ("01".equals(detail.getCardType())) {
            viewHolder.bankCardTypeView.setText("储蓄卡");
        }
        viewHolder.selectTextView.setVisibility(View.VISIBLE);
        cardno = detail.getCardNo();
        StringBuilder newcardno = new StringBuilder(cardno);

        // 中间位数用 * 遮盖，每四位前加空格
        String newbcard = "";
        for(int i = 0; i < cardno.length()-8; i++) {
            if(i == 0 || i % 4 == 0){
                newbcard += " ";
            }
            newbcard += "*";
        }
        // Only a 10-character mask, which a 16-character number produces, gets a trailing space
        // before the last four. For "1111222233334444" the loop runs 8 times, builds " **** ****",
        // and the result is "1111 **** **** 4444". A 19-character number runs 11 times and gives "
        // **** **** ***", with no space before its last four.
        if(newbcard.length() == 10){
            newbcard += " ";
        }

        // Replaces positions 4 up to length-4, so the number needs at least 8 characters; a
        // shorter one puts the start past the end and replace throws.
        newcardno.replace(4,cardno.length()-4, newbcard);
        viewHolder.lastNumberTextView.setText(newcardno);

        // Must run before the background line below, since it sets colorId as a side effect.
        int drawableId=this.getDrawableId(detail.getBankName());

        Drawable drawable = context.getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        viewHolder.bankImageView.setImageDrawable(drawable);
        viewHolder.llContBox.setBackground(context.getResources().getDrawable(colorId));
        // A new listener on every bind, capturing this row's item, so a recycled view reports the
        // card it now shows; the full card number is passed, not the masked text.
        viewHolder.selectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onSelectClick(detail.getCardNo());
            }
        });

        return convertView;
    }

    /**
     * Checks the name against the bank keywords in order and takes the first match, setting draid
     * and colorId together; a name matching none gets the yinlian logo and background. If a name
     * contains two keywords, the earlier branch wins. The name must not be null.
     */
    private int getDrawableId(String bankname) {
        draid = 0;
        colorId=R.drawable.rounded_bank_yinlian;
        if(bankname.contains("建设银行")){
            draid = R.mipmap.ccb;
            colorId=R.drawable.rounded_bank_ccb;
        }
        else if(bankname.contains("中国银行")){
            draid = R.mipmap.cb;
            colorId=R.drawable.rounded_bank_cb;
        }
        else if(bankname.contains("交通银行")){
            draid = R.mipmap.comm;
            colorId=R.drawable.rounded_bank_comm;
        }else if(bankname.contains("农业银行")){
            draid = R.mipmap.abc;
            colorId=R.drawable.rounded_bank_abc;
        }else if(bankname.contains("工商银行")){
            draid = R.mipmap.icbc;
            colorId=R.drawable.rounded_bank_icbc;
        }else if(bankname.contains("平安银行")){
            draid = R.mipmap.pingan;
            colorId=R.drawable.rounded_bank_pingan;
        }else if(bankname.contains("光大银行")){
            draid = R.mipmap.ceb;
            colorId=R.drawable.rounded_bank_ceb;
        }else if(bankname.contains("民生银行")){
            draid = R.mipmap.cmbc;
            colorId=R.drawable.rounded_bank_cmbc;
        }else if(bankname.contains("华夏银行")){
            draid = R.mipmap.hxb;
            colorId=R.drawable.rounded_bank_hxb;
        }else if(bankname.contains("邮政")||bankname.contains("储蓄")){
            draid = R.mipmap.post;
            colorId=R.drawable.rounded_bank_post;
        }else if(bankname.contains("招商银行")){
            draid = R.mipmap.cmb;
            colorId=R.drawable.rounded_bank_cmb;
        }else if(bankname.contains("浦发银行")||bankname.contains("浦东发展")){
            draid = R.mipmap.spd;
            colorId=R.drawable.rounded_bank_spd;
        }else if(bankname.contains("中信银行")){
            draid = R.mipmap.citic;
            colorId=R.drawable.rounded_bank_citic;
        }else if(bankname.contains("兴业银行")){
            draid = R.mipmap.cib;
            colorId=R.drawable.rounded_bank_cib;
        }else if(bankname.contains("广发银行")){
            draid = R.mipmap.gdb;
            colorId=R.drawable.rounded_bank_gdb;
        }
        else{
            draid = R.mipmap.yinlian;
            colorId=R.drawable.rounded_bank_yinlian;
        }
        return draid;
    }

    /**
     * Returns the last four characters, or empty text for null; a string shorter than four makes
     * the start negative, so substring throws.
     */
    private String getlastcode(String orderId){
        if (orderId == null)
            return "";
        int stratpos=orderId.length()-4;
        int endpos=orderId.length();
        return  orderId.substring(stratpos,endpos);
    }
    /**
     * Holds a row's views after the first inflation, so rebinding skips findViewById.
     */
    class ViewHolder {
        LinearLayout llContBox;
        ImageView bankImageView;
        TextView bankNameTextView;
        TextView bankCardTypeView;
        TextView lastNumberTextView;
        TextView selectTextView;
    }

    //自定义接口，用于回调按钮点击事件到Activity
    public interface onItemClickListener {
        /**
         * Receives the full, unmasked card number of the tapped row.
         */
        void onSelectClick(String cardNo);
    }
    public void setOnItemClickListener(onItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
