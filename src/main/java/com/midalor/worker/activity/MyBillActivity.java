/*
 * Shows a user's commission bills as an expandable list, grouped by the keys that
 * HttpResolveUtility.resolveParentDate reads from each reply. Requests go out through
 * HttpHelper.httpList with the user id, and the JSON reply comes back to InnerHandler as msg.obj,
 * with msg.what set to the code that was sent. mParents and mChildren are the shared data that
 * BillAdapter shows: a full reload replaces them, and a pull-up merges the next page into them.
 * onCreate runs initViews first because initAction registers listeners on the views it finds.
 */
package com.midalor.worker.activity;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.midalor.worker.R;
import com.midalor.worker.adapter.BillAdapter;
import com.midalor.worker.adapter.NoBillPictureAdapter;
import com.midalor.worker.entity.BillEntity;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.http.HttpResolveUtility;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.util.UIOperationUtility;
import com.midalor.worker.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends ExpandableListActivity, so setListAdapter and getExpandableListAdapter are used to
 * switch between the bill adapter and the empty-state adapter.
 */
public class MyBillActivity extends ExpandableListActivity {

    public static final int FLAG_ENTER_PAY_INCOME_DETAIL = 0x15;  // entry  payment or income order details
    public static final int FLAG_ENTER_WITHDRAW_DETAIL = 0x1f; // entry drawing details
    public static final int MSG_WHAT_CLICK_ITEM = 0x0b;     // Jump to the details


    private Handler mHandler = null;
    private PullToRefreshExpandableListView mPtrExpandableLv = null;
    /**
     * Group keys in display order; the pull-up count calls mChildren.get on every key here, so
     * each key is looked up as a key of mChildren.
     */
    private List<String> mParents = new ArrayList<String>();
    /**
     * Bills for each group key; merged pages append to an existing key's list instead of replacing
     * it.
     */
    private Map<String, List<BillEntity.CommissionTotalList.BillInfo>> mChildren = new HashMap<String, List<BillEntity.CommissionTotalList.BillInfo>>();
    private BillAdapter mAdapter = null;
    private ImageView mIvBack = null;
    private String mUserId = null;

    /**
     * Request codes passed to httpList and read back as msg.what: 1 replaces all data, 2 appends a
     * page.
     */
    private static final int HANDLER_GET_BILL_INFO = 1;
    private static final int HANDLER_ADD_BILL_INFO = 2;

    private LoadingDialog mLoadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bill);

        // initViews runs first because initAction sets listeners on mPtrExpandableLv and mIvBack.
        initViews();
        initData();
        initAction();
    }

    private void initAction(){
        mPtrExpandableLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // A pull-down always asks for page 0 again, and its reply replaces the whole list.
                if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()){
                    HttpHelper.httpList("CommissionTotal",
                            0,
                            "{'userid':'" + mUserId + "'}",
                            mHandler,
                            HANDLER_GET_BILL_INFO);
                }else if(PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode()){
                    // Counts every loaded bill across all groups; for example, groups holding 10
                    // and 5 bills give 15, and calculateIndex turns that into the page index to
                    // request.
                    int count = 0;
                    for (String s : mParents){
                        count = count + mChildren.get(s).size();
                    }
                    int index = UIOperationUtility.calculateIndex(count);
                    HttpHelper.httpList("CommissionTotal",
                            index,
                            "{'userid':'" + mUserId + "'}",
                            mHandler,
                            HANDLER_ADD_BILL_INFO);
                }
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // In the pull-to-refresh library, (true,false) selects the start (pull-down) layouts and
        // (false,true) the end (pull-up) layouts.
        mPtrExpandableLv.getLoadingLayoutProxy(true,false).setPullLabel(getString(R.string.pull_down_refresh_pull));
        mPtrExpandableLv.getLoadingLayoutProxy(true,false).setRefreshingLabel(getString(R.string.pull_down_refresh_refreshing));
        mPtrExpandableLv.getLoadingLayoutProxy(true,false).setReleaseLabel(getString(R.string.pull_down_refresh_release));
        mPtrExpandableLv.getLoadingLayoutProxy(false,true).setPullLabel(getString(R.string.pull_up_refresh_pull));
        mPtrExpandableLv.getLoadingLayoutProxy(false,true).setRefreshingLabel(getString(R.string.pull_up_refresh_refreshing));
        mPtrExpandableLv.getLoadingLayoutProxy(false,true).setReleaseLabel(getString(R.string.pull_up_refresh_release));
    }

    private void initData(){
        // The handler is created in onCreate on the main thread, so handleMessage runs there and
        // can touch views.
        mHandler = new InnerHandler();

        mUserId = getIntent().getStringExtra("userId");

        mLoadingDialog = LoadingDialog.getInstance(this);

        // The adapter starts with the initial empty lists; the reply cases later hand it the
        // current ones through update.
        mAdapter = new BillAdapter(mParents,mChildren,this, mHandler);

        HttpHelper.httpList("CommissionTotal",
                0,
                "{'userid':'" + mUserId + "'}",
                mHandler,
                HANDLER_GET_BILL_INFO);

        // The dialog is dismissed only in the HANDLER_GET_BILL_INFO case.
        mLoadingDialog.show();
    }

    private void initViews(){
        mPtrExpandableLv = (PullToRefreshExpandableListView)findViewById(R.id.epLv);
        // A null group indicator hides the default expand arrow on group rows.
        mPtrExpandableLv.getRefreshableView().setGroupIndicator(null);
        mIvBack = (ImageView)findViewById(R.id.iv_back);
    }

    /**
     * Non-static inner class, so it reads and replaces the activity's fields directly.
     */
    class InnerHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HANDLER_GET_BILL_INFO:
                    mLoadingDialog.dismiss();
                    String json = (String)msg.obj;
                    // Both references are replaced, not cleared, so no data from earlier pages
                    // survives a reload.
                    mParents = HttpResolveUtility.resolveParentDate(json);
                    mChildren = HttpResolveUtility.resolveBillInfo(json);
                    // An empty reply attaches a placeholder adapter, which is why the append case
                    // checks which adapter is attached.
                    if (mParents.size() == 0){
                        NoBillPictureAdapter adapter = new NoBillPictureAdapter(MyBillActivity.this);
                        setListAdapter(adapter);
                    }
                    if (mParents.size() != 0){
                        mAdapter.update(mParents,mChildren);
                        setListAdapter(mAdapter);
                        // Groups are expanded so their bills show without a tap.
                        int groupCount = mPtrExpandableLv.getRefreshableView().getCount();
                        for (int i = 0; i < groupCount; i++){
                            mPtrExpandableLv.getRefreshableView().expandGroup(i);
                        }
                    }
                    // Ends the pull-down animation; it is also called on the first load, when no
                    // refresh is running.
                    mPtrExpandableLv.onRefreshComplete();
                    break;
                case HANDLER_ADD_BILL_INFO:
                    String jsonAdd = (String)msg.obj;
                    // An empty page means there is nothing more to load, so the bill data stays as
                    // it is.
                    List<String> parentsTmp = HttpResolveUtility.resolveParentDate(jsonAdd);
                    if (parentsTmp.size() == 0){
                        ToastUtility.getInstance(MyBillActivity.this, R.string.no_more_data).showShortToast();
                        mPtrExpandableLv.onRefreshComplete();
                        break;
                    }
                    // Keys already present are skipped, so a group split across two pages still
                    // appears once, in its first position.
                    for (String s : parentsTmp){
                        if (!mParents.contains(s)){
                            mParents.add(s);
                        }
                    }
                    Map<String, List<BillEntity.CommissionTotalList.BillInfo>> childrenTmp = HttpResolveUtility.resolveBillInfo(jsonAdd);
                    Set<Map.Entry<String, List<BillEntity.CommissionTotalList.BillInfo>>> sets = childrenTmp.entrySet();
                    Iterator<Map.Entry<String, List<BillEntity.CommissionTotalList.BillInfo>>> iterator = sets.iterator();
                    while (iterator.hasNext()){
                        Map.Entry<String, List<BillEntity.CommissionTotalList.BillInfo>> entry = iterator.next();
                        // For example, if group A holds 10 bills and the page brings A with 5 and
                        // B with 3, A grows to 15 and B is added with 3.
                        if (!mChildren.containsKey(entry.getKey())){
                            mChildren.put(entry.getKey(), entry.getValue());
                        } else {
                            mChildren.get(entry.getKey()).addAll(entry.getValue());
                        }
                    }
                    // After an empty first page the placeholder is attached, so the bill adapter
                    // takes its place; otherwise only its data is refreshed.
                    mAdapter.update(mParents,mChildren);
                    if (getExpandableListAdapter() != mAdapter){
                        setListAdapter(mAdapter);
                    }
                    // Expands every group again so that groups added by this page open as well.
                    int groupCount = mAdapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++){
                        mPtrExpandableLv.getRefreshableView().expandGroup(i);
                    }
                    mPtrExpandableLv.onRefreshComplete();
                    break;
                case MSG_WHAT_CLICK_ITEM:
                    // arg1 picks the detail screen and obj carries the id string; any other arg1
                    // value is ignored.
                    if (msg.arg1 == FLAG_ENTER_PAY_INCOME_DETAIL){
                        Intent intent = new Intent(MyBillActivity.this, OrderIncomeDetailActivity.class);
                        intent.putExtra("CommTotalID",(String)msg.obj);
                        startActivity(intent);
                    }else if(msg.arg1 == FLAG_ENTER_WITHDRAW_DETAIL){
                        Intent intent = new Intent(MyBillActivity.this, WithdrawDepositDetailActivity.class);
                        intent.putExtra("BusinessOrderID",(String)msg.obj);
                        intent.putExtra("flag",WithdrawDepositDetailActivity.COME_FROM_MY_ORDER);
                        startActivity(intent);
                    }
                    break;
                default:
                    // Any unrecognised what code is shown as a connection timeout, and the refresh
                    // animation is stopped.
                    Toast.makeText(MyBillActivity.this,getString(R.string.http_connect_timeout),Toast.LENGTH_SHORT).show();
                    mPtrExpandableLv.onRefreshComplete();
                    break;
            }
        }
    }
}
