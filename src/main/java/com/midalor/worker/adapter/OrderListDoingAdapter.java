/*
 * Binds in-progress orders to list rows, one inflated row per order, and reuses recycled rows
 * through a ViewHolder stored in the view tag. getView fills the text fields from the order at
 * that position. It also picks the order-type label and decides which action buttons show. Each
 * click becomes a Message posted on the Handler supplied by the caller, and every one of those
 * messages sets arg1 to the row position. The list is held by reference and replaced as a whole
 * through update, which asks the view to redraw.
 */
package com.midalor.worker.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.activity.OrderFragment;
import com.midalor.worker.entity.OrderInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 进行中订单
 */
public class OrderListDoingAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * The rows are drawn from this list. The constructor and update store the caller's list
     * reference rather than a copy, so changes the caller makes through that reference appear
     * after the next redraw.
     */
    private List<OrderInfoEntity> mListOrder = new ArrayList<OrderInfoEntity>();
    private LayoutInflater listContainer = null; // 视图容器
    /**
     * Receives every click Message built in getView. It must be non-null before any row is tapped,
     * because each listener calls sendMessage on it.
     */
    private Handler handler;

    public OrderListDoingAdapter(Context mContext, List<OrderInfoEntity> mListOrder, Handler handler) {
        this.mContext = mContext;
        // The inflater is created once from the context and reused for each new row.
        listContainer = LayoutInflater.from(this.mContext);
        this.mListOrder = mListOrder;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the current list, so a list swapped in by update
        // changes the count on the next redraw.
        return mListOrder.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows are reached only by indexing the list with their
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id follows the row slot, not the order, when
        // update replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 自定义视图
        ViewHolder holder;
        // A null convertView means no row is free for reuse. The layout is inflated, each child is
        // looked up once and cached in a ViewHolder kept in the view's tag. A recycled row skips
        // these lookups and reads the holder back.
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.item_list_doing_order, null);
            holder = new ViewHolder();
            holder.mainlist = (RelativeLayout) convertView.findViewById(R.id.rl_whole_item);
            holder.orderId = (TextView) convertView
                    .findViewById(R.id.order_id);
            holder.orderTime = (TextView) convertView
                    .findViewById(R.id.order_subscribetime);

            holder.orderConnectUser = (TextView) convertView.findViewById(R.id.order_connectuser);
            holder.orderPhone = (TextView) convertView.findViewById(R.id.order_connectphone);

            holder.orderType = (TextView) convertView.findViewById(R.id.order_type);
            holder.orderAddress = (TextView) convertView.findViewById(R.id.order_address);

            holder.llBtGroup = convertView.findViewById(R.id.LinearLayout5);

            holder.btnTwiceApply = (Button) convertView.findViewById(R.id.bt_order_item_apply);
            holder.btnReplenish = (Button) convertView.findViewById(R.id.bt_order_item_replenish);

            holder.btnCheck = (Button) convertView.findViewById(R.id.bt_order_item_check);

            holder.btnSign = (Button) convertView.findViewById(R.id.bt_order_item_sign);

            holder.tvStateChange = (TextView) convertView.findViewById(R.id.tv_order_list_doing_change);

            holder.tvSubmitted = (TextView) convertView.findViewById(R.id.tv_submitted);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each text, label and visibility below is written on every bind, in both branches,
        // because a recycled row still carries the values and visibility of whatever order it
        // showed last.
        if (mListOrder.size() > 0) {
            holder.orderId.setText(mListOrder.get(position).getCode());
            holder.orderTime.setText(mListOrder.get(position).getCreateDate());

            holder.orderConnectUser.setText(mListOrder.get(position).getCustomerName());
            holder.orderPhone.setText(mListOrder.get(position).getCustomerPhone());
            holder.orderAddress.setText(mListOrder.get(position).getCustomerAdress());

            // An empty report id leaves the submitted label blank. Any other value shows the
            // submitted text, and that includes null, since "".equals(null) is false.
            if (!("".equals(mListOrder.get(position).getReceivingReportID()))) {
                holder.tvSubmitted.setText(mContext.getString(R.string.submitted));
            } else {
                holder.tvSubmitted.setText("");
            }

            String strOrderType = "";
            // Order type 290001 gets the install label and a visible replenish button. Any other
            // value, for example 0, gets the measure label and hides that button.
            if (mListOrder.get(position).getOrderType() == 290001) {
                strOrderType = mContext.getString(R.string.floor_install);
                holder.btnReplenish.setVisibility(View.VISIBLE);
            } else {
                strOrderType = mContext.getString(R.string.floor_measure);
                holder.btnReplenish.setVisibility(View.GONE);
            }
            holder.orderType.setText(strOrderType);

            // 订单项布局点击
            holder.mainlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = OrderFragment.MSG_WHAT_CLICK_ITEM;
                    // position is final so the anonymous listener can capture it. The value is
                    // fixed at bind time, and rebinding the row installs a fresh listener with the
                    // new position.
                    msg.arg1 = position;
                    msg.arg2 = OrderFragment.FLAG_CLICK_FROM_DOING;
                    handler.sendMessage(msg);
                }

            });

            // Button按钮处理部分
            if ("False".equals(mListOrder.get(position).getIsEditBack())) { // 状态可以修改
                holder.llBtGroup.setVisibility(View.VISIBLE);
                holder.tvStateChange.setVisibility(View.GONE);
                //按钮显示控制
                if (!("".equals(mListOrder.get(position).getReceivingReportID()))) {//校验表ID不是空是更新
                    holder.btnCheck.setText(mContext.getString(R.string.update));
                    holder.btnSign.setVisibility(View.GONE);
                } else {
                    holder.btnCheck.setText(mContext.getString(R.string.check));
                    holder.btnSign.setVisibility(View.VISIBLE);
                }
                // 再次申请
                holder.btnTwiceApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = OrderFragment.MSG_WHAT_CLICK_TWICE_APPLY;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    }
                });

                // 补充材料事件响应
                holder.btnReplenish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = OrderFragment.MSG_WHAT_CLICK_REPLENISH;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    }
                });

                // 验收事件响应
                holder.btnCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = OrderFragment.MSG_WHAT_CLICK_CHECK;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    }
                });

                // 已签收按钮响应
                holder.btnSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = OrderFragment.MSG_WHAT_CLICK_SIGN;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    }
                });
            } else { // 状态不可编辑的情况
                // Hiding the whole group keeps its buttons out of use, since a GONE view receives
                // no clicks, whatever listeners it kept from an earlier bind.
                holder.llBtGroup.setVisibility(View.GONE);
                holder.tvStateChange.setVisibility(View.VISIBLE);
            }

        }

        return convertView;
    }

    /**
     * @Description: 更新订单信息
     */
    public void update(List<OrderInfoEntity> list) {
        // Keeps the given list by reference, then triggers a redraw so getCount and getView read
        // the new data.
        this.mListOrder = list;
        notifyDataSetChanged();
    }

    /**
     * Caches the child views of one inflated row. A holder is created once per inflated row and
     * stored in that row's tag.
     */
    public final class ViewHolder {
        public RelativeLayout mainlist;
        public TextView orderId;
        public TextView orderTime;

        public TextView orderConnectUser;
        public TextView orderPhone;

        public TextView orderType = null;
        public TextView orderAddress;

        public TextView tvSubmitted;

        public Button btnTwiceApply;
        public Button btnReplenish;
        public Button btnCheck;
        public Button btnSign;

        /**
         * Parent of the four action buttons; it is toggled as a unit against tvStateChange.
         */
        public View llBtGroup = null;
        public TextView tvStateChange = null;
    }
}
