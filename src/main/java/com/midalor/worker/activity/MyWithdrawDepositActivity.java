/*
 * Shows the user's commission withdrawal orders as a pull-to-refresh list. Pull-down reloads page
 * 0 and replaces mLists; pull-up requests the page after the loaded items and appends it. Replies
 * reach WithdrawHandler as JSON strings, which resolveData turns into WithdrawItemEntity lists. A
 * click message carries a row position that indexes mLists, so mLists must match the order the
 * adapter shows.
 */
package com.midalor.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midalor.worker.R;
import com.midalor.worker.adapter.NoDataPictureAdapter;
import com.midalor.worker.adapter.WithdrawAdapter;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.entity.WithdrawItemEntity;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.util.UIOperationUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWithdrawDepositActivity extends BaseActivity {

    /**
     * Incoming messages use this what code for row clicks, with arg1 holding the row position in
     * mLists.
     */
    public static final int MSG_WHAT_CLICK_ITEM = 0x0b;

    /**
     * Request codes sent to httpList and read back as msg.what: 1 replaces the list, 2 appends a
     * page.
     */
    private static final int HANDLER_GET_WITHDRAW_INFO = 1;
    private static final int HANDLER_ADD_WITHDRAW_INFO = 2;


    private ImageView mIvBack = null;
    private PullToRefreshListView mPtrlvWithdraw = null;
    private List<WithdrawItemEntity> mLists = new ArrayList<WithdrawItemEntity>();
    private WithdrawAdapter mAdapter = null;
    private WithdrawHandler mHandler = null;
    private String mUserId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist before the base class runs.
        setContentView(R.layout.activity_my_withdraw_deposit);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mIvBack = (ImageView)findViewById(R.id.iv_my_withdraw_back);
        mPtrlvWithdraw = (PullToRefreshListView)findViewById(R.id.ptrlv_my_withdraw);
    }

    @Override
    protected void initData() {
        // Read from saved storage through BaseActivity instead of from the intent.
        mUserId = getSavedUserId();
        mHandler = new WithdrawHandler(this);
        // The adapter gets mLists and mHandler; the reply cases pass it the current list through
        // update.
        mAdapter = new WithdrawAdapter(this,mLists,mHandler);
        HttpHelper.httpList("CommWithdrawalOrder",
                0,
                "{'userid':'" + mUserId + "'}",
                mHandler,
                HANDLER_GET_WITHDRAW_INFO);
        // Dismissed only when the HANDLER_GET_WITHDRAW_INFO reply arrives.
        showLoadingDialog();
    }

    @Override
    protected void initAction() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // BOTH enables both gestures, which the listener routes to onPullDownToRefresh and
        // onPullUpToRefresh.
        mPtrlvWithdraw.setMode(PullToRefreshBase.Mode.BOTH);
        mPtrlvWithdraw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                HttpHelper.httpList("CommWithdrawalOrder",
                        0,
                        "{'userid':'" + mUserId + "'}",
                        mHandler,
                        HANDLER_GET_WITHDRAW_INFO);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page index comes from the number of items already loaded, so appending an
                // empty page leaves the next request unchanged.
                int index = UIOperationUtility.calculateIndex(mLists.size());
                HttpHelper.httpList("CommWithdrawalOrder",
                        index,
                        "{'userid':'" + mUserId + "'}",
                        mHandler,
                        HANDLER_ADD_WITHDRAW_INFO);
            }
        });
    }

    /**
     * Never returns null. On a JSONException, such as a response without CommWithdrawalOrderList,
     * it returns the items parsed before the failure.
     */
    private List<WithdrawItemEntity> resolveData(String obj){
        List<WithdrawItemEntity> lists = new ArrayList<WithdrawItemEntity>();
        try {
            JSONObject jsonObject = new JSONObject(obj);
            JSONArray arr = jsonObject.getJSONArray("CommWithdrawalOrderList");
            for (int i = 0;i < arr.length();i++){
                // Each array element is cast to JSONObject; an element of another type throws a
                // ClassCastException, which the catch below does not handle.
                JSONObject jsonItem = (JSONObject)arr.get(i);
                WithdrawItemEntity entity = null;
                entity = WithdrawItemEntity.getObj(jsonItem);
                lists.add(entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Static class that holds the activity only through mWeakReference, and drops messages once
     * the activity has been collected.
     */
    private static class WithdrawHandler extends BaseActivityHandler {
        public WithdrawHandler(BaseActivity activity){
            super(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // The base handler processes every message before the cases below.
            super.handleMessage(msg);
            MyWithdrawDepositActivity activity = (MyWithdrawDepositActivity) mWeakReference.get();
            if (activity != null){
                switch (msg.what){
                    case HANDLER_GET_WITHDRAW_INFO:
                        activity.dismissLoadingDialog();
                        activity.mPtrlvWithdraw.onRefreshComplete();
                        // The old list is emptied before the reference is replaced by the newly
                        // parsed one.
                        activity.mLists.clear();
                        activity.mLists = activity.resolveData((String) msg.obj);
                        if (activity.mLists != null && activity.mLists.size() != 0){
                            activity.mAdapter.update(activity.mLists);
                            activity.mPtrlvWithdraw.setAdapter(activity.mAdapter);
                        }
                        // An empty first page shows the no-order picture instead of the withdrawal
                        // adapter.
                        if (activity.mLists != null && activity.mLists.size() == 0){
                            NoDataPictureAdapter adapter = new NoDataPictureAdapter(activity,R.drawable.no_order_icon);
                            activity.mPtrlvWithdraw.setAdapter(adapter);
                        }
                        break;
                    case HANDLER_ADD_WITHDRAW_INFO:
                        // Stops the pull-up animation before the reply is checked, so it also
                        // stops when nothing more is found.
                        activity.mPtrlvWithdraw.onRefreshComplete();
                        List<WithdrawItemEntity> listTemp = activity.resolveData((String) msg.obj);
                        // resolveData never returns null, so an empty list is the only "no more
                        // data" case.
                        if (listTemp.size() == 0){
                            ToastUtility.getInstance(activity, R.string.no_more_data).showShortToast();
                            break;
                        }
                        if (listTemp != null){
                            activity.mLists.addAll(listTemp);
                            activity.mAdapter.update(activity.mLists);
                        }
                        break;
                    case MSG_WHAT_CLICK_ITEM:
                        // arg1 indexes mLists directly, so it must be a position within the loaded
                        // items.
                        WithdrawItemEntity entity = activity.mLists.get(msg.arg1);
                        Intent intent = new Intent(activity, WithdrawDepositDetailActivity.class);
                        intent.putExtra("entity",entity);
                        // COME_FROM_DETAIL tells the detail screen that it received the whole
                        // entity, whereas the bill screen sends only an order id.
                        intent.putExtra("flag",WithdrawDepositDetailActivity.COME_FROM_DETAIL);
                        activity.startActivity(intent);
                        break;
                }
            }
        }
    }
}
