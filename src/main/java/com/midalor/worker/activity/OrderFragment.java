/*
 * Shows a worker's orders on four tabs (not yet confirmed, in progress, done, canceled). Each tab
 * has its own list and adapter, and all four share one pull-to-refresh list view. Tab switches and
 * pulls send paged list requests through HttpHelper, and replies return as Messages to the nested
 * MyFragmentHandler: the what code picks which tab's list to replace or extend, and the reply's
 * PageCount updates that tab's label. Adapters post row and button clicks to the same handler,
 * which opens detail, certificate, re-visit and replenish screens for a result, or starts a
 * location fix for check-in. onActivityResult writes the returned ids back into the in-progress
 * entities; initAction relies on views found in initView and on the handler and adapters built in
 * initData.
 */
package com.midalor.worker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midalor.worker.R;
import com.midalor.worker.adapter.NoDataPictureAdapter;
import com.midalor.worker.adapter.OrderListCanceledAdapter;
import com.midalor.worker.adapter.OrderListConfirmAdapter;
import com.midalor.worker.adapter.OrderListDoingAdapter;
import com.midalor.worker.adapter.OrderListDoneAdapter;
import com.midalor.worker.base.BaseApplication;
import com.midalor.worker.base.BaseFragment;
import com.midalor.worker.entity.OrderInfoEntity;
import com.midalor.worker.http.HttpCode;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.http.HttpResolveUtility;
import com.midalor.worker.location.LocationService;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.util.UIOperationUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:		我的订单_订单管理界面
 */
public class OrderFragment extends BaseFragment {

    //  日志输出标志
    private static final String TAG = "OrderFragment";

    //  消息标记
    private static final int MSG_WHAT_GET_ORDER_AMOUNT      = 95;   //  获取订单的总数量
    /**
     * Click codes from 51 to 111 reach the same handler as the response codes, with the row
     * position in arg1, so they must stay distinct from the handler's own codes (10 to 41) and
     * from the count reply code 95.
     */
    public static final int MSG_WHAT_CLICK_ITEM             = 51;   //  点击订单列表的ListView中的Item
    public static final int MSG_WHAT_CLICK_CONFIRM          = 61;   //  点击“我确认”按钮
    /**
     * The handler takes this row from the in-progress list and opens a fill-in screen chosen by
     * order type.
     */
    public static final int MSG_WHAT_CLICK_CHECK            = 101;   //  点击“测量凭证”、“安装凭证、”查看“按钮
    /**
     * The handler reads this row from the done list, not the in-progress list, and opens a preview
     * screen.
     */
    public static final int MSG_WHAT_CLICK_LOOK_CERTIFICATION            = 111;   //  点击“查看凭证”按钮

    /**
     * This code and the next two also index the in-progress list with arg1.
     */
    public static final int MSG_WHAT_CLICK_TWICE_APPLY      = 71;   //  点击“二次上门申请”按钮
    public static final int MSG_WHAT_CLICK_SIGN             = 81;   //  点击“我签到”按钮
    public static final int MSG_WHAT_CLICK_REPLENISH        = 91;   //  点击“补件”按钮

    //  标记
    public static final int FLAG_CLICK_FROM_CONFIRM         = 1001; //  订单标记：尚未确认
    public static final int FLAG_CLICK_FROM_DOING           = 1002; //  订单标记：进行中
    public static final int FLAG_CLICK_FROM_DONE            = 1003; //  订单标记：已完成

    /**
     * onActivityResult compares these against resultCode, after the request code has been matched.
     * Each child screen must finish with its value and a "position" extra for its row to be
     * updated.
     */
    public static final int CODE_RESULT_ORDER_CERTIFICATION = 1;    //  结果码：测量凭证、安装凭证的填写
    public  static final int CODE_RESULT_REPLENISH = 2;             //  结果码：补件
    public static final int CODE_RESULT_ORDER_APPLY = 3; //  结果码：二次上门申请

    //  显示的UI
    private RadioGroup mRgOrderTab = null;              //  订单类别选项卡
    private RadioButton mRbConfirmTab = null;           //  订单类别选项：尚未确认
    private ImageView mIvSearch=null;                      //搜索按钮
    private RadioButton mRbDoingTab = null;             //  订单类别选项：进行中
    private RadioButton mRbDoneTab = null;              //  订单类别选项：已完成
    private RadioButton mRbCanceledTab = null;              //  订单类别选项：已取消

    /**
     * The four tabs share this single list view. Tab changes swap its adapter, and its tag holds
     * the row index of the last item or confirm click, which is read back once the confirm reply
     * or the detail result arrives.
     */
    private PullToRefreshListView mPtrlvOrderList = null;               //  订单展示列表

    //  适配器
    private OrderListConfirmAdapter mOrderListAdapterConfirm = null;    //  订单列表适配器：尚未确认
    private OrderListDoingAdapter mOrderListAdapterDoing = null;        //  订单列表适配器：进行中
    private OrderListDoneAdapter mOrderListAdapterDone = null;          //  订单列表适配器：已完成
    private OrderListCanceledAdapter mOrderListAdapterCanceled = null;          //  订单列表适配器：已取消

    /**
     * Built in initData and handed to every adapter and HTTP call. It holds the fragment through
     * mWeakReference, so a reply that arrives after the fragment is gone is dropped by the null
     * check in handleMessage.
     */
    private MyFragmentHandler mHandler = null;                          //  主线程的Handler

    //  数据模型
    private int mIntCurrectOrderType = 0;                               //  当前选中的订单类别选项卡
    /**
     * The adapters are built with these initial list objects, but a full-refresh reply assigns a
     * new list to the field and passes it to update(). Load-more and onActivityResult then work on
     * whatever the field currently holds.
     */
    private List<OrderInfoEntity> mListOrderConfirm = new ArrayList<OrderInfoEntity>(); //  尚未确认的订单
    private List<OrderInfoEntity> mListOrderDoing = new ArrayList<OrderInfoEntity>();
    private List<OrderInfoEntity> mListOrderDone = new ArrayList<OrderInfoEntity>();
    private List<OrderInfoEntity> mListOrderCanceled = new ArrayList<OrderInfoEntity>();

    //  变量
    private String mStrUserID = "";                             //  当前界面，用户的用户编号
    /**
     * The "flag" argument. initAction compares it with the layout ids rl_confirm_order,
     * rl_doing_order and rl_done_order to pick the starting tab, and 0 also means the confirm tab.
     */
    private int mFlag = 0;
    /**
     * Set from arg2 on each item click. onActivityResult copies ids returned by the detail screen
     * into the in-progress list only while this equals FLAG_CLICK_FROM_DOING.
     */
    private int mFlagClickFromWhere = 0;                        //  点击的订单列表的Item是从加载哪个列表点击的？

    /**
     * Stays null until the first check-in tap, which is why onDestroy checks it before stopping
     * location.
     */
    public LocationService locationService;
    /**
     * WorkOrderID of the order whose check-in button was tapped last. The dialog's confirm button
     * reads it when the location reply arrives, so a later tap replaces it.
     */
    public String lastworkid = "";

    /**
     * 简要描述:    创建一个新的OrderFragment
     * 参数说明:    String strUserID 该界面对应的用户编号
     * @return      一个OrderFragment
     */
    public static OrderFragment newInstance(String strUserID, int flag) {
        // Both values go into the arguments bundle. onCreate reads "flag" back under the same key.
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putString("userID", strUserID);
        args.putInt("flag", flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mStrUserID stays "" and mFlag stays 0, so initAction loads the
        // confirm tab.
        if (getArguments() != null) {
            mStrUserID = getUserId();
            mFlag = getArguments().getInt("flag");
        }
    }

    /**
     * 简要描述:    获取订单总数的网络请求
     */
    private void getOrderGroupCount() {
        // The reply arrives as MSG_WHAT_GET_ORDER_AMOUNT, and the handler reads the four totals
        // Ucount, Icount, Fcount and Rcount from it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", getUserId());
        HttpHelper.httpGet("/ReportService.ashx", params, mHandler, MSG_WHAT_GET_ORDER_AMOUNT);
    }

    /**
     * 简要描述:    为了灵敏度，我们不需要等服务器返回答案，先改变UI
     */
    private void confirmChangeUI(){
        // Runs after a confirm reply and after the detail screen reports a confirm. It moves one
        // order from the confirm label's count to the in-progress label's count by editing the
        // label text.
        try{
            //  尚未确认UI变化【减少】
            String strCountConfirm = mRbConfirmTab.getText().toString().substring(3).trim();
            String strTextConfirm = getString(R.string.my_order_confirmed) + (Integer.valueOf(strCountConfirm) - 1) ;
            mRbConfirmTab.setText(strTextConfirm);

            //  进行中的UI变化【增加】
            String strCountDoing = mRbDoingTab.getText().toString().substring(3).trim();
            String strTextDoing = getString(R.string.my_order_inprogress) + (Integer.valueOf(strCountDoing) + 1) ;
            mRbDoingTab.setText(strTextDoing);

        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it. initView later looks views up through
        // getView(), which is non-null only after this returns.
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    /**
     * 简要描述:    开始layout的findViewById
     */
    @Override
    protected void initView() {
        // Every id looked up here must exist in fragment_order, because later code calls methods
        // on these fields without null checks.
        View viewRoot = getView();
        mRgOrderTab = (RadioGroup) viewRoot.findViewById(R.id.rg_order_tabs);
        mPtrlvOrderList = (PullToRefreshListView) viewRoot.findViewById(R.id.ptrlv_order_list);

        mRbConfirmTab = (RadioButton) viewRoot.findViewById(R.id.rb_order_tab_confirm);
        mRbDoingTab = (RadioButton) viewRoot.findViewById(R.id.rb_order_tab_doing);
        mRbDoneTab = (RadioButton) viewRoot.findViewById(R.id.rb_order_tab_done);
        mRbCanceledTab=(RadioButton) viewRoot.findViewById(R.id.rb_order_tab_cancel);
        mIvSearch=(ImageView) viewRoot.findViewById(R.id.iv_search);

    }

    /**
     * 简要描述:    初始化数据
     */
    @Override
    protected void initData() {
        // Starting at the confirm id makes checking the confirm tab a no-op in the tab listener.
        // The first confirm load is sent directly in initAction instead.
        mIntCurrectOrderType = R.id.rb_order_tab_confirm;
        // The handler has to exist before the adapters, since each adapter constructor receives
        // it.
        mHandler = new MyFragmentHandler(this);
        mOrderListAdapterConfirm = new OrderListConfirmAdapter(mContext, mListOrderConfirm, mHandler);
        mOrderListAdapterDoing = new OrderListDoingAdapter(mContext, mListOrderDoing, mHandler);
        mOrderListAdapterDone = new OrderListDoneAdapter(mContext, mListOrderDone, mHandler);
        mOrderListAdapterCanceled=new OrderListCanceledAdapter(mContext,mListOrderCanceled,mHandler);
        // Fetches all four totals at once. Each later full-refresh reply then overwrites its own
        // tab's label with that reply's PageCount.
        getOrderGroupCount();

    }

    /**
     * 简要描述:    开始控件监听
     */
    @Override
    protected void initAction() {
        // Re-checking the current tab does nothing. Each switch first updates
        // mIntCurrectOrderType, so replies and pulls follow the new tab, then sets the adapter and
        // requests page 0 with the tab's UPDATE code. The loading dialog shown here is dismissed
        // in that code's handler case.
        mRgOrderTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != mIntCurrectOrderType) {
                    switch (checkedId) {
                        case R.id.rb_order_tab_confirm:       //  尚未确认的
                            mIntCurrectOrderType = R.id.rb_order_tab_confirm;
                            mPtrlvOrderList.setAdapter(mOrderListAdapterConfirm);
                            // The UPDATE code makes the response a full refresh that replaces the
                            // list, as for the other tabs below.
                            HttpHelper.httpList("UnDoWorkOrder", 0, "{'userid':'"+mStrUserID+"'}", mHandler, MyFragmentHandler.MSG_WHAT_RESPONSE_LIST_ORDER_CONFIRM_UPDATE);
                            showLoadingDialog();
                            break;
                        case R.id.rb_order_tab_doing:           //  进行中的
                            mIntCurrectOrderType = R.id.rb_order_tab_doing;
                            mPtrlvOrderList.setAdapter(mOrderListAdapterDoing);
                            HttpHelper.httpList("DoingWorkOrder", 0, "{'userid':'"+mStrUserID+"'}", mHandler, MyFragmentHandler.MSG_WHAT_RESPONSE_LIST_ORDER_DOING_UPDATE);
                            showLoadingDialog();

                            break;
                        case R.id.rb_order_tab_done:             //  已完成的
                            mIntCurrectOrderType = R.id.rb_order_tab_done;
                            mPtrlvOrderList.setAdapter(mOrderListAdapterDone);
                            HttpHelper.httpList("DoedWorkOrder", 0, "{'userid':'"+mStrUserID+"'}", mHandler, MyFragmentHandler.MSG_WHAT_RESPONSE_LIST_ORDER_DONE_UPDATE);
                            showLoadingDialog();
                            break;
                        case R.id.rb_order_tab_cancel:             //  已取消的
                            mIntCurrectOrderType = R.id.rb_order_tab_cancel;
                            mPtrlvOrderList.setAdapter(mOrderListAdapterCanceled);
                            HttpHelper.httpList("CancelWorkOrder", 0, "{'userid':'"+mStrUserID+"'}", mHandler, MyFragmentHandler.MSG_WHAT_RESPONSE_LIST_ORDER_CANCELED_UPDATE);
                            showLoadingDialog();
                            break;
                    }
                }
            }
        });

        /** 判断是否跳转到待办、进行中、已成功 */
        if(mFlag == 0 || mFlag == R.id.rl_confirm_order){
            mPtrlvOrderList.setAdapter(mOrderListAdapterConfirm);
            HttpHelper.httpList("UnDoWorkOrder", 0, "{'userid':'"+mStrUserID+"'}", mHandler, MyFragmentHandler.MSG_WHAT_RESPONSE_LIST_ORDER_CONFIRM_UPDATE);
            showLoadingDialog();
        }

        switch (mFlag) {
            case R.id.rl_done_order:
                RadioButton rbDone = (RadioButton) getView().findViewById(R.id.rb_order_tab_done);
                rbDone.setChecked(true);
                break;
            case R.id.rl_doing_order:
                RadioButton rbDoing = (RadioButton) getView().findViewById(R.id.rb_order_tab_doing);
                rbDoing.setChecked(true);
                break;
        }

        //  设置上下都可刷新
        mPtrlvOrderList.setMode(PullToRefreshBase.Mode.BOTH);
        //  设置监听器
        mPtrlvOrderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            /**
             * 方法的说明:  这里是下拉时候的操作
             *
             * @param refreshView 视图container
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses the tab that is current at pull time. Type 0 chooses the UPDATE code, so
                // the reply replaces the list and ends the refresh spinner.
                String strOperationType = getRequestOperation();
                int msgWhat = getHandlerMsgWhat((byte) 0);

                HttpHelper.httpList(strOperationType, 0, "{'userid':'"+getUserId()+"'}", mHandler, msgWhat);

            }

            /**
             * 方法的说明:  这里是上拉时候的操作
             *
             * @param refreshView 视图container
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The start index comes from the size of the current tab's list, and the MORE
                // reply appends to that list. A tab showing the no-data picture still uses its
                // last non-empty list for this size.
                String strOperationType = getRequestOperation();
                int msgWhat = getHandlerMsgWhat((byte) 1);

                int index = getLoadMoreIndex();
                HttpHelper.httpList(strOperationType, index, "{'userid':'"+getUserId()+"'}", mHandler, msgWhat);
            }
        });
        //  设置3种刷新时候对应的界面
        mPtrlvOrderList.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_refresh_pull));
        mPtrlvOrderList.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_down_refresh_refreshing));
        mPtrlvOrderList.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_down_refresh_release));
        mPtrlvOrderList.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_refresh_pull));
        mPtrlvOrderList.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_up_refresh_refreshing));
        mPtrlvOrderList.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_up_refresh_release));
        //跳转到搜索页面
        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen receives the user id under "userId", the same key the detail
                // screen uses.
                Intent intent=new Intent(getContext(),SearchOrderActivity.class);
                intent.putExtra("userId", mStrUserID);
                startActivity(intent);
            }
        });
    }


    /**
     * 方法的说明: 获取现在列表的请求operation
     *
     * @return strRequestOperation 返回operation
     */
    public String getRequestOperation(){
        // Maps the current tab id to the server operation name. Any other id returns "", which a
        // pull would then send as the operation.
        String strRequestOperation = "";

        switch (mIntCurrectOrderType) {
            case R.id.rb_order_tab_confirm:     //  尚未确认的
                strRequestOperation = "UnDoWorkOrder";
                break;
            case R.id.rb_order_tab_doing:       //  进行中的
                strRequestOperation = "DoingWorkOrder";
                break;
            case R.id.rb_order_tab_done:        //  已完成的
                strRequestOperation = "DoedWorkOrder";
                break;
            case R.id.rb_order_tab_cancel:        //  已取消的
                strRequestOperation = "CancelWorkOrder";
                break;
        }

        return strRequestOperation;
    }

    /**
     * 方法的说明: 获取msgWhat
     * @param type 0：下拉刷新(初始化），1：上拉刷新
     * @return handlerMsgWhat
     */
    private int getHandlerMsgWhat(byte type) {
        // Example: on the in-progress tab, type 0 gives 20 and type 1 gives 21. Any type other
        // than 0 counts as load-more, and an unknown tab returns 0, which no handler case matches.
        int handlerMsgWhat = 0;
        switch (mIntCurrectOrderType) {
            case R.id.rb_order_tab_confirm:     //  尚未确认的
                if (type== 0) {
                    handlerMsgWhat = MyFragmentHandler.MSG_WHAT_RESPONSE_LIST_ORDER_CONFIRM_UPDATE;
                } else {
                    handlerMsgWhat = MyFragmentHandler.MSG_WHAT_RESPONSE_LIST_ORDER_CONFIRM_MORE;
                }
                break;
            case R.id.rb_order_tab_doing:       //  进行中的
                if (type== 0) {
                    handlerMsgWhat = MyFragmentHandler.MSG_WHAT_RESPONSE_LIST_ORDER_DOING_UPDATE;
                } else {
                    handlerMsgWhat = MyFragmentHandler.MSG_WHAT_RESPONSE_LIST_ORDER_DOING_MORE;
                }
                break;
            case R.id.rb_order_tab_done:        //  已完成的
                if (type== 0) {
                    handlerMsgWhat = MyFragmentHandler.MSG_WHAT_RESPONSE_LIST_ORDER_DONE_UPDATE;
                } else {
                    handlerMsgWhat = MyFragmentHandler.MSG_WHAT_RESPONSE_LIST_ORDER_DONE_MORE;
                }
                break;
            case R.id.rb_order_tab_cancel:        //  已取消的
                if (type== 0) {
                    handlerMsgWhat = MyFragmentHandler.MSG_WHAT_RESPONSE_LIST_ORDER_CANCELED_UPDATE;
                } else {
                    handlerMsgWhat = MyFragmentHandler.MSG_WHAT_RESPONSE_LIST_ORDER_CANCELED_MORE;
                }
                break;
        }

        return handlerMsgWhat;
    }



    /**
     * 方法的说明: 获取现在需要加载数据的index
     *
     * @return index
     */
    private int getLoadMoreIndex() {
        // Returns 0 when no tab matches. Otherwise it returns UIOperationUtility.calculateIndex
        // applied to the current tab's list size.
        int index = 0;
        switch (mIntCurrectOrderType) {
            case R.id.rb_order_tab_confirm:     //  尚未确认的
                index = UIOperationUtility.calculateIndex(mListOrderConfirm.size());
                break;
            case R.id.rb_order_tab_doing:       //  进行中的
                index = UIOperationUtility.calculateIndex(mListOrderDoing.size());
                break;
            case R.id.rb_order_tab_done:        //  已完成的
                index = UIOperationUtility.calculateIndex(mListOrderDone.size());
                break;
            case R.id.rb_order_tab_cancel:
                index = UIOperationUtility.calculateIndex(mListOrderCanceled.size());
        }

        return index;
    }

    /**
     * 点击"我签到"后，停止定位
     */
    private void onStopLocation() {
        // locationService is assigned in the sign-click case before the listener is registered, so
        // it is set whenever the listener or onDestroy reaches this method.
        locationService.unregisterListener(mListener); //注销掉监听
        // Runs after the listener is removed, so the stopped service delivers no further result to
        // this fragment.
        locationService.stop(); //停止定位服务
    }

    @Override
    public void onDestroy() {
        // Stops location only if a check-in tap ever assigned locationService.
        super.onDestroy();
        // 离开页面时签到还在等定位结果，停止定位
        if (locationService != null) {
            onStopLocation();
        }
    }
    /**
     * 定位的结果
     */
    public BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(final BDLocation location) {
            // A null result skips the dialog and the toasts, but still reaches onStopLocation
            // below.
            if (null != location) {
            /*
            * 回调位置错误码:
            * 61： GPS定位结果，GPS定位成功
            * 161： 网络定位结果，网络定位定位成功
            * 66: 离线定位结果
            * 62： 无法获取有效定位依据，定位失败
            * */
                int locType = location.getLocType();
                // Only types 161 and 61 open the check-in dialog. Types 66 and 62 get their own
                // hints, and any other type gets a generic failure toast.
                if (locType == BDLocation.TypeNetWorkLocation || locType == BDLocation.TypeGpsLocation) {   //判断是否定位成功
                    // Shows the resolved address. The negative button only closes the dialog, so
                    // no check-in request is sent and lastworkid stays as it is.
                    new AlertDialog.Builder(mContext)
                            .setTitle("系统提示")
                            .setMessage("只能在服务当天签到，签到后不可重复签到。请确保在实际安装地址1公里内进行有效签到。当前位置：" + location.getAddrStr())
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {     //点击确定，向服务器发送签到请求，请求封装在{}里面
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // The request uses lastworkid, which was set when the
                                            // sign button was tapped. It sends the latitude as X
                                            // and the longitude as Y, and the address quoted as JSON.
                                            HttpHelper.httpPost("WorkOrder", "CheckInsOperation",
                                                    "{'WorkOrderID':'" + lastworkid +
                                                            "','ServantID':'" + getUserId() +
                                                            "','X':'" + location.getLatitude() +
                                                            "','Y':'" + location.getLongitude() +
                                                            "','Location':" + JSONObject.quote(location.getAddrStr())
                                                            + "}",
                                                    mHandler, HttpCode.MSG_WHAT_BUSINESS_RESULT);
                                            // The handler switch below has no case for
                                            // MSG_WHAT_BUSINESS_RESULT, so this reply falls to
                                            // default after super.handleMessage has run.
                                            showLoadingDialog();        //显示进度条

                                        }
                                    })
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } else if (locType == 66) {
                    // 66 is the offline result named in the code list above, and it gets the
                    // no-network hint.
                    ToastUtility.getInstance(mContext, R.string.location_no_network_hint).showLongToast();
                } else if (locType == BDLocation.TypeCriteriaException) {
                    ToastUtility.getInstance(mContext, R.string.location_no_right_hint).showLongToast();
                } else {
                    ToastUtility.getInstance(mContext, R.string.location_fail).showLongToast();

                }
            }
            // Runs after every result, null included, so each tap produces at most one dialog or
            // toast.
            onStopLocation();
        }
    };

    /**
     * 方法的说明: startActivityForResult结束后返回数据，如果请求页面是提交成功，具体设置如下：
     * 1 删除当前listUI的数据
     *
     * @param requestCode 请求代码
     * @param resultCode 结果代码，当resultCode 是11，则成功；
     *                   当resultCode 是31，则成功（我的订单-进行中）；
     *                   当resultCode 是1，则成功（测量凭证）;
     *                   当resultCode 是2，则成功（补件）;
     *                   当resultCode 是3，则成功（二次上门申请）;
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes come from MyFragmentHandler and are matched against requestCode. Result
        // codes are separate values compared inside each case, so a request code equal to a result
        // code does not clash.
        switch (requestCode) {
            case MyFragmentHandler.CODE_REQUEST_ORDER_DETAIL: //  返回数据来源于订单详情
                // The list view's tag still holds the row index set when the item was clicked (see
                // MSG_WHAT_CLICK_ITEM), so the confirmed order is removed from the confirm list
                // without a reload.
                if (resultCode == OrderDetailActivity.ACTIVITY_CODE_RESULT_ORDER_CONFIRM) {

                   /*
                    * 如果确认成功
                    */
                    int indexOperation = (Integer) mPtrlvOrderList.getTag();
                    mListOrderConfirm.remove(indexOperation);
                    mOrderListAdapterConfirm.update(mListOrderConfirm);
                    confirmChangeUI();
                }
                //进行中的预览凭证展示部分
                if (resultCode == OrderDetailActivity.RESULT_CODE_ORDER_FRAGMENT && mFlagClickFromWhere == FLAG_CLICK_FROM_DOING) { //  点击第一个凭证和其他凭证的预览都需要重新数据绑定
                    int position;
                    String receivingReportId;
                    String duplWorkOrderID; //二次上门

                    String replenishId;  //补件id
                    // The row index is the "position" the handler put into the detail intent, and
                    // it comes back under the same key.
                    position = data.getIntExtra("position", -1);
                    receivingReportId = data.getStringExtra("receivingReportId");
                    duplWorkOrderID = data.getStringExtra("duplWorkOrderID");
                    replenishId = data.getStringExtra("replenishId");

                    // An id equal to "" leaves the entity's field as it is. Example:
                    // receivingReportId "R1" with the other two "" sets only ReceivingReportID.
                    if (!"".equals(receivingReportId)) {
                        mListOrderDoing.get(position).setReceivingReportID(receivingReportId);
                    }
                    if (!"".equals(duplWorkOrderID)) {
                        mListOrderDoing.get(position).setDuplWorkOrderID(duplWorkOrderID);
                    }
                    if (!"".equals(replenishId)) {
                        mListOrderDoing.get(position).setReplenishID(replenishId);
                    }

                    // The adapter is redrawn unless all three ids are "", that is, unless nothing
                    // changed.
                    if (!("".equals(receivingReportId) && "".equals(duplWorkOrderID) && "".equals(replenishId))) {
                        mOrderListAdapterDoing.update(mListOrderDoing);
                    }
                }
                break;
            case MyFragmentHandler.CODE_REQUEST_ORDER_CERTIFICATION: //  测量凭证、安装凭证的填写
                // data is null when the child finishes without an intent, and position is -1 when
                // the extra is absent; both leave the list untouched.
                if (data != null) {
                    int position = data.getIntExtra("position", -1);
                    if (resultCode == CODE_RESULT_ORDER_CERTIFICATION && position != -1) {
                        String reportId = data.getStringExtra("reportId");
                        // The fill screen returns the new report id under "reportId", which is
                        // stored as the row's ReceivingReportID before the in-progress adapter is
                        // refreshed.
                        mListOrderDoing.get(position).setReceivingReportID(reportId);
                        mOrderListAdapterDoing.update(mListOrderDoing);
                    }
                }
                break;
            // On CODE_RESULT_REPLENISH with a row position, this case stores the returned
            // replenishId on that in-progress entity.
            case MyFragmentHandler.CODE_REQUEST_REPLENISH: //  补件
                if (data != null) {
                    int positionReplenish = data.getIntExtra("position", -1);
                    if (resultCode == CODE_RESULT_REPLENISH && positionReplenish != -1) {
                        String replenishId = data.getStringExtra("replenishId");
                        mListOrderDoing.get(positionReplenish).setReplenishID(replenishId);
                    }
                }
                break;
            // On CODE_RESULT_ORDER_APPLY, this case stores the returned duplOrderId as the row's
            // DuplWorkOrderID, the same key the apply intent was sent with.
            case MyFragmentHandler.CODE_REQUEST_ORDER_APPLY: //  二次上门
                if (data != null) {
                    int position = data.getIntExtra("position", -1);
                    if (resultCode == CODE_RESULT_ORDER_APPLY && position != -1) {
                        String duplOrderId = data.getStringExtra("duplOrderId");
                        mListOrderDoing.get(position).setDuplWorkOrderID(duplOrderId);
                    }
                }
                break;
        }
    }

    /**
     * 类名称：OrderFragment
     * 类描述：我的订单-UI交互Handler
     */
    private static class MyFragmentHandler extends BaseFragment.BaseFragmentHandler {

        public MyFragmentHandler(OrderFragment fragment) {
            super(fragment);
        }

        /**
         * Each tab has an UPDATE code, whose reply replaces the list and sets the tab label, and a
         * MORE code, whose reply appends. getHandlerMsgWhat picks between them.
         */
        public static final int MSG_WHAT_RESPONSE_LIST_ORDER_CONFIRM_UPDATE   = 10;    //  全部刷新：尚未确认的
        public static final int MSG_WHAT_RESPONSE_LIST_ORDER_CONFIRM_MORE     = 11;     //  刷新更多：尚未确认的
        public static final int MSG_WHAT_RESPONSE_LIST_ORDER_DOING_UPDATE     = 20;     //  全部刷新：进行中的
        public static final int MSG_WHAT_RESPONSE_LIST_ORDER_DOING_MORE       = 21;      //  刷新更多：进行中的
        public static final int MSG_WHAT_RESPONSE_LIST_ORDER_DONE_UPDATE      = 30;   //  全部刷新：已完成的
        public static final int MSG_WHAT_RESPONSE_LIST_ORDER_DONE_MORE        = 31;    //  刷新更多：已完成的
        public static final int MSG_WHAT_RESPONSE_LIST_ORDER_CANCELED_UPDATE      = 35;   //  全部刷新：已取消的
        public static final int MSG_WHAT_RESPONSE_LIST_ORDER_CANCELED_MORE        = 36;    //  刷新更多：已取消的
        public static final int MSG_WHAT_RESPONSE_ORDER_CONFIRM               = 41;     //  “我确认”按钮响应的消息标记

        //  请求码
        public static final int CODE_REQUEST_ORDER_DETAIL           = 1;            //  请求码：查看订单详情
        public static final int CODE_REQUEST_ORDER_CERTIFICATION    = 2;    //  请求码：测量凭证、安装凭证的填写
        public static final int CODE_REQUEST_REPLENISH              = 3;    //  请求码：补件
        public static final int CODE_REQUEST_ORDER_APPLY            = 4; //  请求码：二次上门申请

        @Override
        public void handleMessage(Message msg) {
            // The base handler runs first for every message. If the fragment has been collected,
            // the message is ignored.
            super.handleMessage(msg);
            OrderFragment fragment = (OrderFragment) mWeakReference.get();
            if (fragment != null) {
                int what = msg.what;
                String strListNodeKey;
                List<OrderInfoEntity> listTemp;
                switch (what) {
                    case MSG_WHAT_RESPONSE_LIST_ORDER_CONFIRM_UPDATE:   // 全部刷新：尚未确认的
                        // Both a tab switch and a pull reach this case. Dismissing the dialog and
                        // ending the spinner happen before parsing, so the UI leaves its loading
                        // state even on a bad reply.
                        fragment.dismissLoadingDialog();
                        fragment.mPtrlvOrderList.onRefreshComplete();
                        strListNodeKey = "UnDoWorkOrderList";
                        // The list is read from the UnDoWorkOrderList node, and each tab uses its
                        // own node name.
                        listTemp = HttpResolveUtility.resolveOrderInfoList((String) msg.obj, strListNodeKey);

                        // On an empty result the list view switches to the no-data picture
                        // adapter, and mListOrderConfirm keeps its old contents. A later reload
                        // with rows sets the tab's adapter back. Otherwise the list field is
                        // replaced, not appended to. The list view changes only while this tab
                        // is the one shown, so a reply that comes after a tab switch leaves the
                        // chosen tab's list in place.
                        if (listTemp.size() == 0) {
                            NoDataPictureAdapter adapter = new NoDataPictureAdapter(fragment.mContext,
                                    R.drawable.no_order_icon);
                            if (fragment.mIntCurrectOrderType == R.id.rb_order_tab_confirm) {
                                fragment.mPtrlvOrderList.setAdapter(adapter);
                            }
                        } else {
                            fragment.mListOrderConfirm = listTemp;
                            fragment.mOrderListAdapterConfirm.update(fragment.mListOrderConfirm);
                            if (fragment.mIntCurrectOrderType == R.id.rb_order_tab_confirm) {
                                fragment.mPtrlvOrderList.setAdapter(fragment.mOrderListAdapterConfirm);
                            }
                        }
                        // PageCount sets the label as the label string, a space and the count. A
                        // reply without it throws JSONException, which leaves the label unchanged.
                        try { //  更新每个项目中订单的显示数量
                            JSONObject jsonRootConfirm = new JSONObject((String) msg.obj);
                            int intCount = jsonRootConfirm.getInt("PageCount");
                            fragment.mRbConfirmTab.setText(fragment.getString(R.string.my_order_confirmed)
                                    + " " + intCount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Pulls do not show the loading dialog, so MORE cases only end the spinner. An
                    // empty page means there is nothing further to load, and it shows a toast
                    // instead of changing the list.
                    case MSG_WHAT_RESPONSE_LIST_ORDER_CONFIRM_MORE: //  刷新更多：尚未确认的
                        fragment.mPtrlvOrderList.onRefreshComplete();
                        strListNodeKey = "UnDoWorkOrderList";
                        listTemp = HttpResolveUtility.resolveOrderInfoList((String) msg.obj, strListNodeKey);
                        if (listTemp.size() == 0) { // 判断：是否还有下一页，即刷新更多的数据
                            ToastUtility.getInstance(fragment.mContext, R.string.no_more_data).showLongToast();
                        } else {
                            fragment.mListOrderConfirm.addAll(listTemp);
                            fragment.mOrderListAdapterConfirm.update(fragment.mListOrderConfirm);
                        }
                        break;
                    // Same steps as the confirm UPDATE case, using DoingWorkOrderList, the
                    // in-progress list and adapter, and the in-progress label.
                    case MSG_WHAT_RESPONSE_LIST_ORDER_DOING_UPDATE:   //全部刷新：进行中的
                        fragment.dismissLoadingDialog();        //隐藏进度条
                        fragment.mPtrlvOrderList.onRefreshComplete();
                        strListNodeKey = "DoingWorkOrderList";
                        listTemp = HttpResolveUtility.resolveOrderInfoList((String) msg.obj, strListNodeKey);

                        if (listTemp.size() == 0) {
                            NoDataPictureAdapter adapter = new NoDataPictureAdapter(fragment.mContext,
                                    R.drawable.no_order_icon);
                            if (fragment.mIntCurrectOrderType == R.id.rb_order_tab_doing) {
                                fragment.mPtrlvOrderList.setAdapter(adapter);
                            }
                        } else {
                            fragment.mListOrderDoing = listTemp;
                            fragment.mOrderListAdapterDoing.update(fragment.mListOrderDoing);
                            if (fragment.mIntCurrectOrderType == R.id.rb_order_tab_doing) {
                                fragment.mPtrlvOrderList.setAdapter(fragment.mOrderListAdapterDoing);
                            }
                        }
                        try {
                            //获取总条数
                            JSONObject jsonRootDoing = new JSONObject((String) msg.obj);
                            int intCount = jsonRootDoing.getInt("PageCount");
                            fragment.mRbDoingTab.setText(fragment.getString(R.string.my_order_inprogress)
                                    + " " + intCount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Appends the next page to the current in-progress list field, which may be
                    // the list set by the last full refresh.
                    case MSG_WHAT_RESPONSE_LIST_ORDER_DOING_MORE:     //刷新更多：进行中的
                        fragment.mPtrlvOrderList.onRefreshComplete();
                        strListNodeKey = "DoingWorkOrderList";
                        listTemp = HttpResolveUtility.resolveOrderInfoList((String) msg.obj, strListNodeKey);
                        if (listTemp.size() == 0) {     //如果没有刷新数据，提示没有更多数据
                            ToastUtility.getInstance(fragment.mContext, R.string.no_more_data).showLongToast();
                        } else {    //有刷新更多数据
                            fragment.mListOrderDoing.addAll(listTemp);
                            fragment.mOrderListAdapterDoing.update(fragment.mListOrderDoing);
                        }
                        break;
                    // Same steps as the confirm UPDATE case, using DoedWorkOrderList and the done
                    // list, adapter and label.
                    case MSG_WHAT_RESPONSE_LIST_ORDER_DONE_UPDATE:  //全部刷新：已完成的
                        fragment.dismissLoadingDialog();
                        fragment.mPtrlvOrderList.onRefreshComplete();
                        strListNodeKey = "DoedWorkOrderList";
                        listTemp = HttpResolveUtility.resolveOrderInfoList((String) msg.obj, strListNodeKey);

                        if (listTemp.size() == 0) {
                            NoDataPictureAdapter adapter = new NoDataPictureAdapter(fragment.mContext,
                                    R.drawable.no_order_icon);
                            if (fragment.mIntCurrectOrderType == R.id.rb_order_tab_done) {
                                fragment.mPtrlvOrderList.setAdapter(adapter);
                            }
                        } else {
                            fragment.mListOrderDone = listTemp;
                            fragment.mOrderListAdapterDone.update(fragment.mListOrderDone);
                            if (fragment.mIntCurrectOrderType == R.id.rb_order_tab_done) {
                                fragment.mPtrlvOrderList.setAdapter(fragment.mOrderListAdapterDone);
                            }
                        }
                        try { //  更新每个项目中订单的显示数量
                            JSONObject jsonRootDone = new JSONObject((String) msg.obj);
                            int intCount = jsonRootDone.getInt("PageCount");
                            fragment.mRbDoneTab.setText(fragment.getString(R.string.my_order_finished)
                                    + " " + intCount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Appends to the done list, which the certificate preview click reads by
                    // position.
                    case MSG_WHAT_RESPONSE_LIST_ORDER_DONE_MORE: //  刷新更多：已完成的
                        fragment.mPtrlvOrderList.onRefreshComplete();
                        strListNodeKey = "DoedWorkOrderList";
                        listTemp = HttpResolveUtility.resolveOrderInfoList((String) msg.obj, strListNodeKey);
                        if (listTemp.size() == 0) { // 判断：是否还有下一页，即刷新更多的数据
                            ToastUtility.getInstance(fragment.mContext, R.string.no_more_data).showLongToast();
                        } else {
                            fragment.mListOrderDone.addAll(listTemp);
                            fragment.mOrderListAdapterDone.update(fragment.mListOrderDone);
                        }
                        break;
                    // Same steps as the confirm UPDATE case, using CancelWorkOrderList and the
                    // canceled list, adapter and label.
                    case MSG_WHAT_RESPONSE_LIST_ORDER_CANCELED_UPDATE:  //全部刷新：已取消的
                        fragment.dismissLoadingDialog();
                        fragment.mPtrlvOrderList.onRefreshComplete();
                        strListNodeKey = "CancelWorkOrderList";
                        listTemp = HttpResolveUtility.resolveOrderInfoList((String) msg.obj, strListNodeKey);

                        if (listTemp.size() == 0) {
                            NoDataPictureAdapter adapter = new NoDataPictureAdapter(fragment.mContext,
                                    R.drawable.no_order_icon);
                            if (fragment.mIntCurrectOrderType == R.id.rb_order_tab_cancel) {
                                fragment.mPtrlvOrderList.setAdapter(adapter);
                            }
                        } else {
                            fragment.mListOrderCanceled = listTemp;
                            fragment.mOrderListAdapterCanceled.update(fragment.mListOrderCanceled);
                            if (fragment.mIntCurrectOrderType == R.id.rb_order_tab_cancel) {
                                fragment.mPtrlvOrderList.setAdapter(fragment.mOrderListAdapterCanceled);
                            }
                        }
                        try { //  更新每个项目中订单的显示数量
                            JSONObject jsonRootCancel = new JSONObject((String) msg.obj);
                            int intCount = jsonRootCancel.getInt("PageCount");
                            fragment.mRbCanceledTab.setText(fragment.getString(R.string.my_order_canceled)
                                    + " " + intCount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Appends the next page of canceled orders, or shows the no-more-data toast on
                    // an empty page.
                    case MSG_WHAT_RESPONSE_LIST_ORDER_CANCELED_MORE: //  刷新更多：已取消的
                        fragment.mPtrlvOrderList.onRefreshComplete();
                        strListNodeKey = "CancelWorkOrderList";
                        listTemp = HttpResolveUtility.resolveOrderInfoList((String) msg.obj, strListNodeKey);
                        if (listTemp.size() == 0) { // 判断：是否还有下一页，即刷新更多的数据
                            ToastUtility.getInstance(fragment.mContext, R.string.no_more_data).showLongToast();
                        } else {
                            fragment.mListOrderCanceled.addAll(listTemp);
                            fragment.mOrderListAdapterCanceled.update(fragment.mListOrderCanceled);
                        }
                        break;
                    // The tag was set when the confirm button was tapped. The row at that index is
                    // removed, and the labels are adjusted locally without reloading either tab.
                    case MSG_WHAT_RESPONSE_ORDER_CONFIRM:   //  “我确认”请求返回
                        fragment.dismissLoadingDialog();    //  隐藏进度条

                        int indexOperation = (Integer) fragment.mPtrlvOrderList.getTag(); //  获取Tag属性
                        fragment.mListOrderConfirm.remove(indexOperation);    //  移除已确认的订单
                        fragment.mOrderListAdapterConfirm.update(fragment.mListOrderConfirm);
                        fragment.confirmChangeUI(); //  文字变化

                        break;
                    case MSG_WHAT_CLICK_ITEM:   // UI：点击“ListView”
                        // The tag is stored before the detail screen opens, so a confirm reported
                        // by that screen in onActivityResult removes the same row.
                        fragment.mPtrlvOrderList.setTag(msg.arg1);
                        Intent intentDetail = new Intent(fragment.mContext,
                                OrderDetailActivity.class);

                        int positionItem = msg.arg1; // arg1:第几项
                        fragment.mFlagClickFromWhere = msg.arg2; // arg2:flag标记
                        OrderInfoEntity orderInfoEntityItem = null;

                        // arg2 picks the list the position refers to. Only the in-progress case
                        // also passes the row's receivingReportId to the detail screen.
                        switch (fragment.mFlagClickFromWhere) {
                            case FLAG_CLICK_FROM_CONFIRM:
                                /*
                                * 点击的是尚未确认的
                                 */
                                orderInfoEntityItem = fragment.mListOrderConfirm.get(positionItem); // 从尚未确认的数据列表取出相应position的对象
                                break;
                            case FLAG_CLICK_FROM_DOING:
                                orderInfoEntityItem = fragment.mListOrderDoing.get(positionItem);
                                intentDetail.putExtra("receivingReportId", orderInfoEntityItem.getReceivingReportID());
                                break;
                            case FLAG_CLICK_FROM_DONE:
                                orderInfoEntityItem = fragment.mListOrderDone.get(positionItem);
                                break;
                        }

                        intentDetail.putExtra("id", orderInfoEntityItem.getWorkOrderID());      // 将对象里面的WorkOrderID传递下去
                        // The detail screen receives the work order id, the user id and the row
                        // position, and the position comes back in its result.
                        intentDetail.putExtra("userId", fragment.mStrUserID);                        //  传入用户编号，用于获取用户权限
                        intentDetail.putExtra("position", positionItem);                                //  传入“订单详情”列表被点击的位置
                        int orderTyep = orderInfoEntityItem.getOrderType(); //  获取订单类型
                        int state = 0;

                        // The "state" extra is 32 for order type 290001, 31 for 290002, and 0 for
                        // any other type.
                        switch (orderTyep) {
                            case 290001:
                                state = 32;
                                break;
                            case 290002:
                                state = 31;
                                break;
                        }

                        intentDetail.putExtra("state", state);
                        intentDetail.putExtra("evaluate", orderInfoEntityItem.getEvaluate());
                        // The result comes back to onActivityResult under
                        // CODE_REQUEST_ORDER_DETAIL.
                        fragment.startActivityForResult(intentDetail, CODE_REQUEST_ORDER_DETAIL);
                        break;
                    case MSG_WHAT_CLICK_CONFIRM:    //  UI：点击“我确认”按钮
                        // The row index is saved as the tag before the request goes out, and the
                        // reply (MSG_WHAT_RESPONSE_ORDER_CONFIRM) removes that index. A second tap
                        // before the reply overwrites the tag.
                        int positionConfirm = msg.arg1;
                        OrderInfoEntity orderInfoEntityConfirm = fragment.mListOrderConfirm.get(positionConfirm);
                        fragment.mPtrlvOrderList.setTag(msg.arg1);
                        HttpHelper.httpPost("WorkOrder", "ConfirmWorkOrderOperation",
                                "{'WorkOrderID':'" + orderInfoEntityConfirm.getWorkOrderID() + "'}",
                                this, MSG_WHAT_RESPONSE_ORDER_CONFIRM);
                        fragment.showLoadingDialog();
                        break;
                    // Opens the re-visit request screen with the row's existing re-visit id, its
                    // work order id and its position. A CODE_RESULT_ORDER_APPLY result writes the
                    // new id back.
                    case MSG_WHAT_CLICK_TWICE_APPLY:
                        int positionApply = msg.arg1;
                        OrderInfoEntity orderInfoEntityApply = fragment.mListOrderDoing.get(positionApply);
                        Intent intentApply = new Intent(fragment.mContext, TwiceApplyActivity.class);
                        intentApply.putExtra("duplOrderId", orderInfoEntityApply.getDuplWorkOrderID());
                        intentApply.putExtra("orderId", orderInfoEntityApply.getWorkOrderID());
                        intentApply.putExtra("position", msg.arg1); //  传入“订单详情”列表被点击的位置
                        fragment.startActivityForResult(intentApply, CODE_REQUEST_ORDER_APPLY);
                        break;
                    // Records the tapped order for the dialog, then registers the listener,
                    // applies the default options and starts locating, in that order. The result
                    // arrives in mListener.
                    case MSG_WHAT_CLICK_SIGN:
                        int positionSign = msg.arg1;
                        OrderInfoEntity orderInfoEntitySign = fragment.mListOrderDoing.get(positionSign);
                        fragment.lastworkid = orderInfoEntitySign.getWorkOrderID();
                        // The location service comes from the application object, so the listener
                        // is added to a shared instance. onStopLocation removes it again after the
                        // first result, or in onDestroy if the fragment goes first.
                        fragment.locationService = ((BaseApplication) fragment.mContext.getApplicationContext()).locationService;
                        fragment.locationService.registerListener(fragment.mListener);
                        fragment.locationService.setLocationOption(fragment.locationService.getDefaultLocationClientOption());
                        fragment.locationService.start();// 定位SDK
                        ToastUtility.getInstance(fragment.mContext, R.string.location_hint).showShortToast();

                        break;
                    // Passes the row's work order id, current replenish id and position. A
                    // CODE_RESULT_REPLENISH result writes the new replenish id back onto that row.
                    case MSG_WHAT_CLICK_REPLENISH:  //  点击了“补件”按钮
                        int positionReplenish = msg.arg1;
                        OrderInfoEntity orderInfoEntityReplenish = fragment.mListOrderDoing.get(positionReplenish);
                        Intent intentReplenish = new Intent(fragment.mContext, ReplenishActivity.class);
                        intentReplenish.putExtra("workid", orderInfoEntityReplenish.getWorkOrderID());
                        intentReplenish.putExtra("replenishId", orderInfoEntityReplenish.getReplenishID());
                        intentReplenish.putExtra("position", positionReplenish);
                        fragment.startActivityForResult(intentReplenish, CODE_REQUEST_REPLENISH);
                        break;
                    /**
                    * 获取尚未确认、进行中、已完成、已取消的总数
                     */
                    case MSG_WHAT_GET_ORDER_AMOUNT:
                        try {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            // getString throws when a key is missing, so the labels set before the
                            // missing key keep their new text and the rest keep their old text.
                            fragment.mRbConfirmTab.setText(fragment.mContext.getResources().getString(R.string.my_order_confirmed) + " " + jsonObject.getString("Ucount"));
                            fragment.mRbDoingTab.setText(fragment.mContext.getResources().getString(R.string.my_order_inprogress) + " " + jsonObject.getString("Icount"));
                            fragment.mRbDoneTab.setText(fragment.mContext.getResources().getString(R.string.my_order_finished) + " " + jsonObject.getString("Fcount"));
                            fragment.mRbCanceledTab.setText(fragment.mContext.getResources().getString(R.string.my_order_canceled) + " " + jsonObject.getString("Rcount"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    /**
                    * 跳到填写凭证页面
                     */
                    case MSG_WHAT_CLICK_CHECK:
                        // The target class is set only after the order type is known, so one set
                        // of extras serves both fill-in screens.
                        Intent intentCertification = new Intent(); // 填写凭证

                        int positionCheck = msg.arg1;
                        OrderInfoEntity orderInfoEntityCertification = fragment.mListOrderDoing.get(positionCheck);//根据位置取出工单

                        intentCertification.putExtra("receivingReportId", orderInfoEntityCertification.getReceivingReportID());
                        intentCertification.putExtra("address", orderInfoEntityCertification.getCustomerAdress());
                        intentCertification.putExtra("username", orderInfoEntityCertification.getCustomerName());
                        intentCertification.putExtra("workid", orderInfoEntityCertification.getWorkOrderID());
                        intentCertification.putExtra("customerPhone", orderInfoEntityCertification.getCustomerPhone());
                        intentCertification.putExtra("position", msg.arg1);
                        intentCertification.putExtra("userId", fragment.mStrUserID);

                        // 290001 opens FixCertificationFillActivity and 290002 opens
                        // MeasureCertificationFillActivity, both for
                        // CODE_REQUEST_ORDER_CERTIFICATION. Any other type starts nothing.
                        long orderType = orderInfoEntityCertification.getOrderType();

                        if (orderType == 290001) {
                            intentCertification.setClass(fragment.mContext, FixCertificationFillActivity.class);
                            fragment.startActivityForResult(intentCertification, CODE_REQUEST_ORDER_CERTIFICATION);
                        } else if (orderType == 290002) {
                            intentCertification.setClass(fragment.mContext, MeasureCertificationFillActivity.class); // 填写凭证
                            fragment.startActivityForResult(intentCertification, CODE_REQUEST_ORDER_CERTIFICATION);
                        }
                        break;
                    case MSG_WHAT_CLICK_LOOK_CERTIFICATION:
                        // Builds the preview intent from the done list row at arg1 and starts it
                        // without waiting for a result.
                        Intent intent = new Intent();

                        int positionLookCertification = msg.arg1;
                        // 将这列表中的一项取出来
                        OrderInfoEntity orderInfoEntityLookCertification = fragment.mListOrderDone.get(positionLookCertification);
                        //取出凭证的唯一标识
                        intent.putExtra("receivingReportId", orderInfoEntityLookCertification.getReceivingReportID());
                        //取出相关参数显示用
                        intent.putExtra("address", orderInfoEntityLookCertification.getCustomerAdress());
                        intent.putExtra("username", orderInfoEntityLookCertification.getCustomerName());
                        intent.putExtra("customerPhone", orderInfoEntityLookCertification.getCustomerPhone());
                        intent.putExtra("workid", orderInfoEntityLookCertification.getWorkOrderID());

                        // 根据工单类型进行页面跳转，维修和测量的凭证页面不同，其他类型没有凭证页面

                        switch (orderInfoEntityLookCertification.getOrderType()) {
                            case 290001:
                                intent.setClass(fragment.mContext, FixCertificationPreviewActivity.class);
                                break;
                            case 290002:
                                intent.setClass(fragment.mContext, MeasureCertificationPreviewActivity.class);
                                break;
                            default:
                                return;
                        }
                        fragment.startActivity(intent);
                        break;
                    // Both timeout codes only end the pull spinner so the list can be pulled
                    // again.
                    case HttpCode.MSG_WHAT_NETWORK_TIMEOUT_READ:
                    case HttpCode.MSG_WHAT_NETWORK_TIMEOUT_CONNECT:
                        //  结束列表的刷新状态
                        fragment.mPtrlvOrderList.onRefreshComplete();
                        break;
                    // Other codes, including MSG_WHAT_BUSINESS_RESULT from check-in, are left to
                    // the base handler.
                    default:
                        break;
                }
            }
        }
    }

}
