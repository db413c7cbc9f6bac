/*
 * Header row for a check item, showing a title, a status text and an arrow icon. An optional
 * detail view supplied from outside has its visibility follow the header's open or closed state.
 * Opening and closing go only through setShowDetail, which notifies the listener and then swaps
 * the arrow and shows or hides the detail.
 */
package com.midalor.worker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midalor.worker.R;

/**
 * 资格审核子项头部
 */
public class CheckItemHeadView extends LinearLayout {

    private TextView tv_title;
    private TextView tv_isRead;
    private ImageView iv_isRead;
    private View detail;

    /**
     * Both the listener and detail may be null; setShowDetail checks each before use.
     */
    private OnDetailOpenCloseListener listener;
    private boolean isShowDetail = false;

    public View getDetail() {
        return detail;
    }

    public void setDetail(View detail) {
        this.detail = detail;
    }

    public CheckItemHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.check_item_head, this);
        initView();
    }

    public CheckItemHeadView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.check_item_head, this);
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_isRead = (TextView) findViewById(R.id.tv_isRead);
        iv_isRead = (ImageView) findViewById(R.id.iv_isRead);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * true shows the has_write string in title_blue; false shows the has_not_write string in
     * btn_bg_enabled.
     */
    public void setWrite(boolean isWrite) {
        if (isWrite) {
            tv_isRead.setText(getResources().getString(R.string.has_write));
            tv_isRead.setTextColor(getResources().getColor(R.color.title_blue));
        } else {
            tv_isRead.setText(getResources().getString(R.string.has_not_write));
            tv_isRead.setTextColor(getResources().getColor(R.color.btn_bg_enabled));
        }
    }

    /**
     * The text is shown as given. Only an exact match with the fixed string gets title_blue; any
     * other value gets btn_bg_enabled. write must not be null, since equals is called on it.
     */
    public void setWrite(String write) {
        tv_isRead.setText(write);
        if (write.equals("合格")) {
            tv_isRead.setTextColor(getResources().getColor(R.color.title_blue));
        } else {
            tv_isRead.setTextColor(getResources().getColor(R.color.btn_bg_enabled));
        }
    }

    /**
     * Takes a color resource ID and resolves it, unlike CertificationItemView.setValueTextColor.
     */
    public void setWriteColor(int colorId) {
        tv_isRead.setTextColor(getResources().getColor(colorId));
    }

    public void setWriteHide() {
        // Hides the status text; no method here makes it visible again.
        tv_isRead.setVisibility(View.GONE);
    }

    public void setShowDetail(boolean showDetail) {
        isShowDetail = showDetail;
        // The listener is told before the arrow and detail change, and it is called on every call,
        // even when the state is unchanged.
        if (showDetail) {
            if (listener != null) {
                listener.onDetailOpen(CheckItemHeadView.this);
            }
            iv_isRead.setBackgroundResource(R.drawable.arrow_b);
            if (detail != null) {
                detail.setVisibility(View.VISIBLE);
            }
        } else {
            if (listener != null) {
                listener.onDetailClose(CheckItemHeadView.this);
            }
            iv_isRead.setBackgroundResource(R.drawable.arrow_r);
            if (detail != null) {
                detail.setVisibility(GONE);
            }
        }
    }

    public void setOnDetailOpenCloseListener(OnDetailOpenCloseListener listener) {
        this.listener = listener;
    }

    public boolean isShowDetail() {
        return isShowDetail;
    }

    public interface OnDetailOpenCloseListener {

        public void onDetailClose(View v);

        public void onDetailOpen(View v);
    }
}
