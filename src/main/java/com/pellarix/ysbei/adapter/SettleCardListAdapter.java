/*
 * Binds a list of bank cards to rows that show a bank icon, the bank name and a masked card
 * number. Each row also shows either a default-settlement toggle or a delete button, depending on
 * the card's edit state. getView reads the shared card list for each position and picks the icon
 * through getDrawableId. Taps on the toggle and the delete button are passed to the registered
 * onItemClickListener together with that row's card number.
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

//银行卡列表 Adapter
public class SettleCardListAdapter extends BaseAdapter {

    private List<BankCardItem> list;
    private Context context;
    /**
     * Holds the icon resource chosen for the row bound most recently; every getView call
     * overwrites it.
     */
    private int draid = 0;
    Drawable draw_fast;
    /**
     * The click handlers call this without a null check, so it must be set through
     * setOnItemClickListener before any row can be tapped.
     */
    private onItemClickListener mOnItemClickListener;
    private boolean flag;
    /**
     * getDrawableId rewrites this on every lookup to the rounded background that pairs with the
     * chosen icon, or to the fallback when no bank matches.
     */
    private int colorId = R.drawable.rounded_bank_yinlian;

    public SettleCardListAdapter(Context context, List<BankCardItem> list, boolean flag) {
        this.context = context;
        this.list = list;
        this.flag = flag;
    }

    //刷新
    public void refresh(List<BankCardItem> list){
        // Only the reference is swapped, so the caller still has to call notifyDataSetChanged for
        // the list view to redraw.
        this.list=list;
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
        // The id is just the position, so it does not follow a card if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        final BankCardItem detail = list.get(position);
        // Only a new row inflates the layout and looks up its children. A recycled row takes its
        // cached holder from the tag, so every view below is set again on each call to replace the
        // previous card's data.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_settle_card_list, null);

            viewHolder.llContBox = convertView.findViewById(R.id.item_setcard_content);
            viewHolder.bankImageView = convertView.findViewById(R.id.iv_bankc_img);
            viewHolder.bankNameTextView = convertView.findViewById(R.id.item_tv_bc_name);
            viewHolder.lastNumberTextView = convertView.findViewById(R.id.item_tv_bc_no);
            viewHolder.setDefaultTextView = convertView.findViewById(R.id.item_tv_bc_check);
            viewHolder.deleteTextView = convertView.findViewById(R.id.item_tv_sett_delete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        detail.getUrl();

        viewHolder.bankNameTextView.setText(detail.getBankName());
        // The card number must be non-null and at least eight characters long for the masking and
        // the replace range below.
        String cardno = detail.getCardNo();
        StringBuilder sb = new StringBuilder(cardno);

        //卡号中间部分用 * 遮挡，每四位一组
        String cardstr = "";
        // Writes one star for each character between the first four and the last four digits, with
        // a space before each group of four. For a 16-digit number, 8 stars give " **** ****".
        for (int i = 0; i < cardno.length() - 8; i++) {
            if (i % 4 == 0){
                cardstr +=" ";
            }
            cardstr +="*";
        }

        // Ten characters is the 16-digit case. It gets a trailing space so the last four digits
        // stand apart, giving "6222 **** **** 1234".
        if (cardstr.length() == 10){
            cardstr +=" ";
        }

        // Replaces everything between the first four and the last four characters with the masked
        // groups built above.
        sb.replace(4, cardno.length() - 4, cardstr);
        viewHolder.lastNumberTextView.setText(sb);

        draid = getDrawableId(detail.getBankName());

        // The bounds are set to the drawable's own minimum size before it is placed in the
        // ImageView.
        Drawable drawable2=context.getResources().getDrawable(draid);
        drawable2.setBounds(0,0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        viewHolder.bankImageView.setImageDrawable(drawable2);
        // Even positions get the blue background and odd positions the red one, so the colours
        // alternate by row index, not by bank.
        if (position % 2 == 0){
            viewHolder.llContBox.setBackground(context.getResources().getDrawable(R.drawable.rounded_storebg_blue));
        }else{
            viewHolder.llContBox.setBackground(context.getResources().getDrawable(R.drawable.rounded_storebg_red));
        }
        // A settle-default value of "00" marks the current default card, which gets the checked
        // icon. Any other value, null included, shows the unchecked icon and the set-default text.
        if ("00".equals(detail.getSettleDefault())){
            Drawable drawable= context.getResources().getDrawable(R.mipmap.checked);
            drawable.setBounds(0, 0, 60, 60);
            viewHolder.setDefaultTextView.setCompoundDrawables(drawable, null, null, null);
            viewHolder.setDefaultTextView.setText("默认结算卡");
        }else{
            Drawable drawable= context.getResources().getDrawable(R.mipmap.uncheck);
            drawable.setBounds(0, 0, 60, 60);
            viewHolder.setDefaultTextView.setCompoundDrawables(drawable, null, null, null);
            viewHolder.setDefaultTextView.setText("设置结算卡");
        }
        // In edit mode the delete button replaces the default toggle, so only one of the two
        // actions is visible per row.
        if (detail.isEdit()) {
            viewHolder.deleteTextView.setVisibility(View.VISIBLE);
            viewHolder.setDefaultTextView.setVisibility(View.GONE);
        } else {
            viewHolder.deleteTextView.setVisibility(View.GONE);
            viewHolder.setDefaultTextView.setVisibility(View.VISIBLE);
        }

        // New listeners are attached on every bind so that a recycled view reports the card it
        // currently shows, which is captured in detail.
        viewHolder.setDefaultTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onSelectClick(detail.getCardNo(),detail.getBankName());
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
     * Checks the name for each bank keyword in order, and the first match sets both the icon and
     * colorId. A name matching nothing falls back to the yinlian pair. The name must be non-null.
     */
    private int getDrawableId(String name){
        int id = R.mipmap.yinlian;
        colorId = R.drawable.rounded_bank_yinlian;
        if (name.contains("建设银行")){
            id = R.mipmap.ccb;
            colorId = R.drawable.rounded_bank_ccb;
        }else if (name.contains("中国银行")){
            id = R.mipmap.cb;
            colorId = R.drawable.rounded_bank_cb;
        }else if (name.contains("交通银行")){
            id = R.mipmap.comm;
            colorId = R.drawable.rounded_bank_comm;
        }else if (name.contains("农业银行")){
            id = R.mipmap.abc;
            colorId = R.drawable.rounded_bank_abc;
        }else if (name.contains("工商银行")){
            id = R.mipmap.icbc;
            colorId = R.drawable.rounded_bank_icbc;
        }else if (name.contains("平安银行")){
            id = R.mipmap.pingan;
            colorId = R.drawable.rounded_bank_pingan;
        }else if (name.contains("光大银行")){
            id = R.mipmap.ceb;
            colorId = R.drawable.rounded_bank_ceb;
        }else if (name.contains("民生银行")){
            id = R.mipmap.cmbc;
            colorId = R.drawable.rounded_bank_cmbc;
        }else if (name.contains("华夏银行")){
            id = R.mipmap.hxb;
            colorId = R.drawable.rounded_bank_hxb;
        }else if (name.contains("邮政") || name.contains("储蓄")){
            id = R.mipmap.post;
            colorId = R.drawable.rounded_bank_post;
        }else if (name.contains("招商银行")){
            id = R.mipmap.cmb;
            colorId = R.drawable.rounded_bank_cmb;
        }else if (name.contains("浦发银行") || name.contains("浦东发展")){
            id = R.mipmap.spd;
            colorId = R.drawable.rounded_bank_spd;
        }else if (name.contains("中信银行")){
            id = R.mipmap.citic;
            colorId = R.drawable.rounded_bank_citic;
        }else if (name.contains("兴业银行")){
            id = R.mipmap.cib;
            colorId = R.drawable.rounded_bank_cib;
        }else if (name.contains("广发银行")){
            id = R.mipmap.gdb;
            colorId = R.drawable.rounded_bank_gdb;
        }else{
            id = R.mipmap.yinlian;
            colorId = R.drawable.rounded_bank_yinlian;
        }
        return id;
    }


    /**
     * Returns the last four characters, or an empty string for null. A non-null value needs at
     * least four characters.
     */
    private String  getlastcode(String no){
        if (no == null)
            return "";
        int first = no.length() - 4;
        int last = no.length();
        String lastcode = no.substring(first,last);

        return lastcode;

    }


    class ViewHolder {
        LinearLayout llContBox;
        ImageView bankImageView;
        TextView bankNameTextView;
        TextView lastNumberTextView;
        TextView setDefaultTextView;
        TextView deleteTextView;
        ImageView rightImage;
    }

    //侧滑删除的响应事件
    public interface onItemClickListener {
        /**
         * The set-default tap passes the card number and bank name; the delete tap passes only the
         * card number.
         */
        void onSelectClick(String cardNo,String bankName);

        void onDeleteClick(String cardno);
    }

    public void setOnItemClickListener(onItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
