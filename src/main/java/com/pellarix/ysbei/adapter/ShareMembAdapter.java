/*
 * Binds a list of downline members to rows showing a serial number, a name with a masked mobile
 * number, a level title, the registration time, a member count and a trade amount. The global
 * User.userFlg decides whether the agent-detail icon is hidden and which level field and titles
 * are used. Each row wires three taps (open child list, agent detail, check bonus) to the
 * registered onItemClickListener with that member's ids. The bonus entry appears only when the
 * amount reaches a threshold and no bonus has been done yet.
 */
package com.pellarix.ysbei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellarix.ysbei.R;
import com.pellarix.ysbei.beans.shareMembItem;
import com.pellarix.ysbei.globle.User;

import java.util.List;

//跳转下级列表
public class ShareMembAdapter extends BaseAdapter {
    private Context context;
    private onItemClickListener mOnItemClickListener;
    /**
     * Read by getCount, getItem and getView, so it must be non-null.
     */
    private List<shareMembItem> itemlist;

    public ShareMembAdapter(Context context, List<shareMembItem> list) {
        this.context = context;
        this.itemlist = list;
    }

    //刷新
    public void refresh(List<shareMembItem> list){
        // Only the reference is replaced, so the caller must still call notifyDataSetChanged.
        this.itemlist=list;
    }

    @Override
    public int getCount() {
        return itemlist.size();
    }

    @Override
    public Object getItem(int position) {
        return itemlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final shareMembItem detail = itemlist.get(position);
        // New rows inflate the layout and cache their child views in the tag, while recycled rows
        // reuse that holder, so each field is rebound below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_member, null);

            viewHolder.SegnoView = (TextView) convertView.findViewById(R.id.tv_item_share_segno);
            viewHolder.NameView = (TextView) convertView.findViewById(R.id.tv_item_share_name);
            viewHolder.RegtimeView = (TextView) convertView.findViewById(R.id.tv_item_share_regtime);
            viewHolder.NumberView = (TextView) convertView.findViewById(R.id.tv_item_share_invitnum);
            viewHolder.AmountView = (TextView) convertView.findViewById(R.id.tv_item_share_amout);
            viewHolder.detailView = (ImageView)convertView.findViewById(R.id.iv_item_agent_detail);
            viewHolder.ActStatusView = (TextView) convertView.findViewById(R.id.tv_item_actstatus);
            viewHolder.GochildView = (ImageView) convertView.findViewById(R.id.iv_item_gochild);
            viewHolder.checkBonuView = (TextView) convertView.findViewById(R.id.tv_item_mybonus);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only this flag value hides the agent-detail icon.
        if ("01".equals(User.userFlg)){
            viewHolder.detailView.setVisibility(View.GONE);
        }

        // Serial numbers start at 1, so position 0 shows "(1)".
        int serno = position +1;
        viewHolder.SegnoView.setText("(" + serno + ")");
        String mobstr = detail.getCustMobile();
        // Keeps the first three and last four characters, so "13812345678" becomes
        // "(138****5678)". The mobile must be non-null with at least four characters.
        String mobile = "(" + mobstr.substring(0,3) + "****" + mobstr.substring(mobstr.length()-4,mobstr.length()) + ")";
        String nameTemp = detail.getCustName();
        String name = "";
        // A null or empty name shows "未实名" before the masked mobile.
        if (nameTemp == null || "".equals(nameTemp)){
            viewHolder.NameView.setText("未实名" + mobile);
        }else{
            name = nameTemp;
            viewHolder.NameView.setText(name + mobile);
        }

        // Listeners are attached again on every bind so that recycled rows report the member they
        // currently display.
        viewHolder.GochildView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onNextClick(detail.getCustId(),detail.getCustName(),detail.getUserFlg());
            }
        });

        viewHolder.checkBonuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.checkbonus(detail.getCustId(),detail.getReferId());
            }
        });

        viewHolder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onAgentClick(detail.getCustId(),detail.getUserFlg());
            }
        });

        // The global user flag decides which level field is read and which set of titles applies.
        // A level value outside the listed ones shows no title.
        if ("01".equals(User.userFlg)){
            String cashLevel = detail.getCashLevel();
            if ("0".equals(cashLevel))
                viewHolder.ActStatusView.setText("VIP商户");
            else if ("1".equals(cashLevel))
                viewHolder.ActStatusView.setText("代理商");
            else if ("2".equals(cashLevel))
                viewHolder.ActStatusView.setText("经销商");
            else if ("3".equals(cashLevel))
                viewHolder.ActStatusView.setText("销售总监");
            else if ("4".equals(cashLevel))
                viewHolder.ActStatusView.setText("市场部经理");
            else
                viewHolder.ActStatusView.setText("");

        }else{
            String custLevel = detail.getCustLevel();
            if ("0".equals(custLevel))
                viewHolder.ActStatusView.setText("VIP商户");
            else if ("1".equals(custLevel))
                viewHolder.ActStatusView.setText("高级商户");
            else if ("2".equals(custLevel))
                viewHolder.ActStatusView.setText("代理商");
            else
                viewHolder.ActStatusView.setText("");
        }

        // Expects a timestamp packed as yyyyMMddHHmmss, so "20200131084500" becomes "2020-01-31
        // 08:45:00". Everything after the twelfth character becomes the seconds part, and a value
        // shorter than twelve characters would make substring throw.
        String regtimeOld = detail.getRegtime();
        String yy = regtimeOld.substring(0,4);
        String mm = regtimeOld.substring(4,6);
        String dd = regtimeOld.substring(6,8);
        String hh = regtimeOld.substring(8,10);
        String mi = regtimeOld.substring(10,12);
        String ss = regtimeOld.substring(12);
        String regtime = yy + "-" + mm + "-" + dd + " " + hh + ":" + mi + ":" + ss;
        viewHolder.RegtimeView.setText(regtime);
        viewHolder.NumberView.setText(detail.getMembeNumber());
        String isdoneBonus = detail.getBonuDone();
        String amoutTemp = detail.getTradAmount();
        // A null or empty amount shows "0.00" and hides the bonus entry. Any other value must
        // parse as a number.
        if (amoutTemp == null || "".equals(amoutTemp)) {
            viewHolder.AmountView.setText("0.00");
            viewHolder.checkBonuView.setVisibility(View.GONE);
        }else{
            Double amout = Double.valueOf(amoutTemp);
            // A bonus-done value of "1" hides the bonus entry whatever the amount.
            if ("1".equals(isdoneBonus)){
                viewHolder.checkBonuView.setVisibility(View.GONE);
            }else {
                // The raw amount is compared before scaling, so 200000 here is displayed as
                // 2000.00.
                if (amout < 200000) {//交易额小于200000不显示
                    viewHolder.checkBonuView.setVisibility(View.GONE);
                } else {
                    viewHolder.checkBonuView.setVisibility(View.VISIBLE);
                }
            }
            // The stored amount is in hundredths, so 250000 is shown as "2500.00" with two
            // decimals.
            amout = amout/100;
            viewHolder.AmountView.setText(String.format("%.2f", amout));
        }
        return convertView;
    }

    class ViewHolder {
        public TextView SegnoView;
        public TextView NameView;
        public TextView RegtimeView;
        public TextView NumberView;
        public TextView AmountView;
        public ImageView GochildView;
        public ImageView detailView;
        public TextView ActStatusView;
        public TextView checkBonuView;
    }

    //条目点击回调
    public interface onItemClickListener {
        /**
         * custid identifies the tapped member. userflg and referid come straight from that
         * member's record.
         */
        void onNextClick(String custid,String custname,String userflg);
        void onAgentClick(String custid,String userflg);
        void checkbonus(String custid,String referid);
    }

    public void setOnItemClickListener(onItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
