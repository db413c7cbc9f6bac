/*
 * Binds search results to list rows and can highlight the keyword in one chosen field. update
 * stores the results together with a search type and a keyword. getView reads that shared state on
 * every bind: it passes the field chosen by the type (1 name, 2 phone, 3 address) and the keyword
 * to TextUtility.getHtmlColorString, and sets every other field as plain text. Each row also gets
 * a status label with its colour, an order-type label, and a tap listener that posts the row
 * position to the caller's Handler.
 */
package com.midalor.worker.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.activity.SearchOrderActivity;
import com.midalor.worker.entity.SearchOrderInfoEntity;
import com.midalor.worker.util.TextUtility;

import java.util.ArrayList;
import java.util.List;

public class SearchOrderAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<SearchOrderInfoEntity> mListOrder = new ArrayList<SearchOrderInfoEntity>();
    private LayoutInflater listContainer = null; // 视图容器
    private Handler handler;
    /**
     * Selects the field to highlight: 1, 2 or 3 as in getView. The default 0, or any other value,
     * highlights none.
     */
    private int mSearchType = 0;
    /**
     * Keyword handed to the highlight helper along with the chosen field; it has no effect while
     * mSearchType selects no field.
     */
    private String mSearchKeyWord = "";

    public SearchOrderAdapter(Context mContext, List<SearchOrderInfoEntity> mListOrder, Handler handler) {
        this.mContext = mContext;
        listContainer = LayoutInflater.from(this.mContext);
        this.mListOrder = mListOrder;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return mListOrder.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 自定义视图
        ViewHolder holder;
        // Child views are looked up only for a newly inflated row and are cached in its tag.
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.item_list_search_result_order, null);
            holder = new ViewHolder();

            holder.name = (TextView) convertView
                    .findViewById(R.id.tv_search_result_name);
            holder.phoneNumber = (TextView) convertView
                    .findViewById(R.id.tv_search_result_phone_number);

            holder.orderType = (TextView) convertView.findViewById(R.id.tv_search_order_type);
            holder.fixAddress = (TextView) convertView.findViewById(R.id.tv_search_order_fix_address);

            holder.item = (LinearLayout) convertView.findViewById(R.id.ll_order_item);
            holder.state = (TextView) convertView.findViewById(R.id.tv_item_search_order_state);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The three checks are independent and test one stored value, so at most one field goes
        // through the highlighter per bind. With search type 2, for example, the name and address
        // take the plain branches and only the phone is highlighted.
        if (mSearchType == 1) {
            String tempStr = mListOrder.get(position).getCustomerName();
            holder.name.setText(TextUtility.getHtmlColorString(tempStr, mSearchKeyWord));

            if (position == mListOrder.size()) {
                mSearchType = 0;
                mSearchKeyWord = "";
            }
        } else {
            holder.name.setText(mListOrder.get(position).getCustomerName());
        }
        if (mSearchType == 2) {
            String tempStr = mListOrder.get(position).getCustomerPhone();
            holder.phoneNumber.setText(TextUtility.getHtmlColorString(tempStr, mSearchKeyWord));

            if (position == mListOrder.size()) {
                mSearchType = 0;
                mSearchKeyWord = "";
            }
        } else {
            holder.phoneNumber.setText(mListOrder.get(position).getCustomerPhone());
        }
        if (mSearchType == 3) {
            String tempStr = mListOrder.get(position).getCustomerAdress();
            holder.fixAddress.setText(TextUtility.getHtmlColorString(tempStr, mSearchKeyWord));

            if (position == mListOrder.size()) {
                mSearchType = 0;
                mSearchKeyWord = "";
            }
        } else {
            holder.fixAddress.setText(mListOrder.get(position).getCustomerAdress());
        }

        // Known status codes become a fixed label and text colour: "330001" light_red, "330002"
        // title_blue, "330003" order_label. Any other value is shown as it stands, with no colour
        // set here.
        String tempState = mListOrder.get(position).getStatue();
        if ("330001".equals(tempState)) {
            tempState = "待确定";
            holder.state.setTextColor(mContext.getResources().getColor(R.color.light_red));
        } else if ("330002".equals(tempState)) {
            tempState = "进行中";
            holder.state.setTextColor(mContext.getResources().getColor(R.color.title_blue));
        } else if ("330003".equals(tempState)) {
            tempState = "已完成";
            holder.state.setTextColor(mContext.getResources().getColor(R.color.order_label));
        }
        holder.state.setText(tempState);

        String strOrderType = "";
        // Order type 290001 shows the install label; every other value shows the measure label.
        if (mListOrder.get(position).getOrderType() == 290001) {
            strOrderType = mContext.getString(R.string.floor_install);
        } else {
            strOrderType = mContext.getString(R.string.floor_measure);
        }
        holder.orderType.setText(strOrderType);

        // The listener captures the final position, so each bind installs one that reports the
        // current row; arg2 is left at 0.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = SearchOrderActivity.MSG_WHAT_CLICK_ITEM;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        });

        return convertView;
    }

    /**
     * @Description: 更新订单信息
     */
    public void update(List<SearchOrderInfoEntity> list, int searchType, String searchKeyWord) {
        // Replaces the results by reference and sets the highlight state before the redraw, so the
        // next bind of every visible row uses the new type and keyword.
        this.mListOrder = list;
        mSearchType = searchType;
        mSearchKeyWord = searchKeyWord;
        notifyDataSetChanged();
    }

    public final class ViewHolder {
        public TextView name;
        public TextView phoneNumber;
        public TextView fixAddress;
        public LinearLayout item;
        public TextView orderType;
        public TextView state;
    }
}
