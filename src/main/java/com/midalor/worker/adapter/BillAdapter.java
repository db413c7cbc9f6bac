/*
 * Feeds an expandable list of bill records grouped under header strings. parents gives the group
 * order and header text, and map gives, for each header, the entries shown as its children. Each
 * child row shows the entry's source code, a label and signed amount chosen by its type code, and
 * its creation date. A tap on a row is not handled here: it is posted to the handler with a flag
 * naming the detail screen and the id that screen needs. update swaps both collections together
 * and redraws, so every header in parents must have a list in map.
 */
package com.midalor.worker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.activity.MyBillActivity;
import com.midalor.worker.entity.BillEntity;

import java.util.List;
import java.util.Map;

public class BillAdapter extends BaseExpandableListAdapter {

    /**
     * Group keys in display order; each one is looked up in map to find that group's children.
     */
    List<String> parents = null;
    Map<String, List<BillEntity.CommissionTotalList.BillInfo>> map = null;
    Context context = null;

    /**
     * Receives the item-click messages built in getChildView; the adapter only sends them.
     */
    Handler handler = null;

    public BillAdapter(List<String> list, Map<String, List<BillEntity.CommissionTotalList.BillInfo>> map, Context context, Handler handler) {
        super();
        this.parents = list;
        this.map = map;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public int getGroupCount() {
        return parents.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position past the end of the header list reports no children instead of indexing out
        // of range; otherwise the count is the size of the list stored under that group's header.
        return groupPosition >= parents.size() ? 0 : map.get(parents.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parents.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is reached through its group's header: group 1, child 2 gives the third entry
        // of the list mapped to the second header.
        return map.get(parents.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group, so the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // 生成组的view
        if (convertView == null) {
            // Only a missing view is inflated; a recycled one is reused, and the text is set on
            // every call so it shows the current header.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_bill_list_head, null);
        }

        // 设置数据
        TextView tv = (TextView) convertView.findViewById(R.id.bill_date);
        tv.setText(parents.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // 生成组的下级view
        final BillEntity.CommissionTotalList.BillInfo info = map.get(parents.get(groupPosition)).get(childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_bill_list_cont, null);
        }

        // 设置数据
        TextView tvBusinessNumber = (TextView) convertView.findViewById(R.id.tv_item_bill_number_value);
        tvBusinessNumber.setText(info.getSourceCode());

        TextView tvType = (TextView) convertView.findViewById(R.id.tv_item_bill_bill_source);
        // Codes outside the seven listed leave the label empty.
        String strType = "";
        switch (info.getType()){
            case "560001":
                strType = "收入";
                break;
            case "560002":
                strType = "二次上门收入";
                break;
            case "560003":
                strType = "支出";
                break;
            case "560004":
                strType = "账户充值";
                break;
            case "560005":
                strType = "账户扣款";
                break;
            case "560006":
                strType = "二次上门支出";
                break;
            case "560007":
                strType = "佣金提现";
                break;
        }
        tvType.setText(strType);

        TextView tvCreateDate = (TextView) convertView.findViewById(R.id.tv_item_bill_create_date);
        tvCreateDate.setText(info.getCreateDate());

        TextView tvBillMoney = (TextView) convertView.findViewById(R.id.tv_item_bill_bill_money);
        // Three codes show the amount with a leading plus in one color, the four others with a
        // leading minus in another; for example, type 560003 with amount 50 shows -50.
        if("560001".equals(info.getType()) || "560002".equals(info.getType()) || "560004".equals(info.getType())){
            tvBillMoney.setText("+" + info.getTotalAmount());
            tvBillMoney.setTextColor(Color.parseColor("#FF5B45"));
        }
        if("560003".equals(info.getType()) || "560005".equals(info.getType()) || "560006".equals(info.getType()) || "560007".equals(info.getType())){
            tvBillMoney.setText("-" + info.getTotalAmount());
            tvBillMoney.setTextColor(Color.parseColor("#41A936"));
        }

        LinearLayout llItem = (LinearLayout) convertView.findViewById(R.id.bill_list_cont);
        // A new listener is attached on every bind so a recycled row sends the entry it now shows,
        // not the one it showed before.
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = MyBillActivity.MSG_WHAT_CLICK_ITEM;
                // Codes 560003 and 560007 send the withdraw-detail flag with the business order
                // id; every other code sends the pay/income-detail flag with the commission total
                // id, so the receiver must read obj according to arg1.
                if("560003".equals(info.getType()) || "560007".equals(info.getType())){
                    msg.arg1 = MyBillActivity.FLAG_ENTER_WITHDRAW_DETAIL;
                    msg.obj = info.getBusinessOrderID();
                }else{
                    msg.arg1 = MyBillActivity.FLAG_ENTER_PAY_INCOME_DETAIL;
                    msg.obj = info.getCommTotalID();
                }
                handler.sendMessage(msg);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // 子项是否可选择
        return true;
    }

    /**
     * Both references are replaced before the redraw, so the new list and map must already match
     * each other.
     */
    public void update(List<String> list, Map<String, List<BillEntity.CommissionTotalList.BillInfo>> map){

        this.parents = list;
        this.map = map;
        notifyDataSetChanged();
    }
}
