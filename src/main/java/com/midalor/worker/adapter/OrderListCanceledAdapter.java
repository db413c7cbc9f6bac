/*
 * Shows cancelled orders as list rows with the order code, creation date, customer name and a type
 * label. The data list is held by reference: the constructor sets it and update replaces it and
 * redraws. Rows are display-only here; no click listener is attached to them.
 */
package com.midalor.worker.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.entity.OrderInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class OrderListCanceledAdapter extends BaseAdapter{
    private Context mContext = null;

    private List<OrderInfoEntity> mListOrder = new ArrayList<>();//订单列表数据

    private LayoutInflater listContainer = null;


    private Handler handler;

    /**
     * 构造函数，根据数据进行适配器适配
     *
     * @param context
     */
    public OrderListCanceledAdapter(Context context, List<OrderInfoEntity> listOrder, Handler handler) {
        mContext = context;
        listContainer = LayoutInflater.from(mContext);
        // The list is not copied; changes the caller makes to it appear after the next
        // notifyDataSetChanged.
        this.mListOrder = listOrder;
        this.handler = handler;

    }

    /**
     * 重写父类方法
     * 列表内数据总数
     */
    @Override
    public int getCount() {

        return mListOrder.size();
    }

    /**
     * 重写父类方法
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * 重写父类方法
     * 获取订单位置
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * View容器，负责填写要显示数据的题目和标题
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //自定义视图
        ViewHolder listItemView = null;
        // Only a missing row is inflated and its views looked up; a recycled row brings its holder
        // in the tag.
        if (convertView == null) {
            //获取listItem布局文件的视图
            convertView = listContainer.inflate(R.layout.item_list_canceled_order, null);

            listItemView = new ViewHolder();
            //获取控件对象
            listItemView.mainlist = (RelativeLayout) convertView.findViewById(R.id.rl_whole_item);
            listItemView.orderId = (TextView)convertView.findViewById(R.id.order_id);
            listItemView.orderTime = (TextView)convertView.findViewById(R.id.order_subscribetime);
            listItemView.orderConnectUser = (TextView)convertView.findViewById(R.id.order_connectuser);
            listItemView.orderType = (TextView)convertView.findViewById(R.id.order_type);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }

        // With an empty list the row is returned unfilled; the list calls getView only for
        // positions below getCount, so when data exists the position indexes it.
        if(mListOrder.size() > 0){
            listItemView.orderId.setText(mListOrder.get(position).getCode());
            listItemView.orderTime.setText(mListOrder.get(position).getCreateDate());
            listItemView.orderConnectUser.setText(mListOrder.get(position).getCustomerName());

            //判断订单类型，显示出来
            if (mListOrder.get(position).getOrderType() == 290001) {//装
                listItemView.orderType.setText(mContext.getString(R.string.floor_install));
            } else {//测量
                listItemView.orderType.setText(mContext.getString(R.string.floor_measure));
            }
        }

        return convertView;
    }

    /**
     * 自定义控件
     */
    public final class ViewHolder {
        public RelativeLayout mainlist;
        public TextView orderId;
        public TextView orderTime;
        public TextView orderConnectUser;
        public TextView orderType = null;

    }

    /**
     * The new list becomes the row source as is and the redraw rebinds every visible row.
     */
    public void update(List<OrderInfoEntity> list){
        mListOrder = list;
        notifyDataSetChanged();
    }
}
