/*
 * Binds a list of withdrawal entries into list rows, showing each entry's code, a status text, a
 * trimmed creation date and the cash amount. getView inflates the row layout only when no recycled
 * view is given, and caches the row's child views in a ViewHolder stored as the view's tag. Row
 * clicks are not handled here: each click posts a message carrying the row position to the Handler
 * supplied by the owning activity. update swaps in a new list and asks the list view to rebind.
 */
package com.midalor.worker.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.activity.MyWithdrawDepositActivity;
import com.midalor.worker.entity.WithdrawItemEntity;

import java.util.ArrayList;
import java.util.List;

public class WithdrawAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * Holds the caller's list itself, not a copy, so changes to that list show up after the next
     * refresh.
     */
    private List<WithdrawItemEntity> mListWithdraw = new ArrayList<>();
    private LayoutInflater mLayoutInflater = null;
    private Handler mHandler = null;

    public WithdrawAdapter(Context context,List<WithdrawItemEntity>list, Handler handler) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mListWithdraw = list;
        mHandler = handler;
    }

    @Override
    public int getCount() {
        return mListWithdraw.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null; row data is read from the list by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Only a freshly inflated row gets its views looked up; recycled rows reuse the holder
            // from their tag.
            convertView = mLayoutInflater.inflate(R.layout.item_list_my_withdraw_deposit, null);
            holder = new ViewHolder();
            holder.tvApplyNumber = (TextView) convertView.findViewById(R.id.tv_item_my_withdraw_number);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_item_my_withdraw_state);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_item_my_withdraw_time);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_my_withdraw_money);
            holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_withdraw_whole_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //设置申请单号
        holder.tvApplyNumber.setText(mListWithdraw.get(position).getCode());
        //设置申请状态
        String state ="";
        // Six status codes each map to a string resource; any other code leaves the status text
        // empty. A null state would throw, since a switch on a String dereferences it.
        switch (mListWithdraw.get(position).getState()) {
            case "630001":
                state = mContext.getString(R.string.apply_ing);
                break;
            case "630002":
                state = mContext.getString(R.string.accepted);
                break;
            case "630003":
                state = mContext.getString(R.string.accepte_money);
                break;
            case "630004":
                state = mContext.getString(R.string.deal_fail);
                break;
            case "630005":
                state = mContext.getString(R.string.deal_close);
                break;
            case "630006":
                state = mContext.getString(R.string.apply_back);
                break;
        }
        holder.tvState.setText(state);
        //设置申请日期
        String createDate=mListWithdraw.get(position).getCreateDate();
        // Drops the last three characters, so the stored date must be at least three characters
        // long; a 19-character value shows as 16 characters.
        createDate =createDate.substring(0,createDate.length()-3);
        holder.tvDate.setText(createDate);

        //设置提现金额
        holder.tvMoney.setText(mListWithdraw.get(position).getCashAmount());

        //设置点击条目监听
        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what =MyWithdrawDepositActivity.MSG_WHAT_CLICK_ITEM;
                msg.arg1=position;
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }

    public void update(List<WithdrawItemEntity>list){
        mListWithdraw=list;
        notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView tvApplyNumber;
        public TextView tvState;
        public TextView tvDate;
        public TextView tvMoney;
        public RelativeLayout rlItem;
    }
}
