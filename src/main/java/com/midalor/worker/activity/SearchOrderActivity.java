/*
 * Searches the worker's orders by customer name, phone or address within a date window, shows the
 * results in a pull-up-to-load list, and keeps up to ten recent keywords as tappable chips. The
 * search button, the keyboard search action and each history chip save the keyword to the
 * "historyFile" preferences, build a filter from the current inputs with getFilter, and post an
 * HTTP list request whose reply goes to SearchActivityHandler. The handler replaces or appends
 * mListSearchOrder and passes it to the adapter with the mode from getCurrentType. It also opens
 * the order detail when a row click message arrives. Focusing the keyword box swaps the result
 * list for the history area, and a confirmed order coming back from the detail screen is marked in
 * place by onActivityResult.
 */
package com.midalor.worker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midalor.worker.R;
import com.midalor.worker.adapter.NoDataPictureAdapter;
import com.midalor.worker.adapter.SearchOrderAdapter;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.entity.SearchOrderInfoEntity;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.http.HttpResolveUtility;
import com.midalor.worker.util.DateUtility;
import com.midalor.worker.util.ShowDatePickerUtility;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.util.UIOperationUtility;
import com.midalor.worker.view.XCFlowLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面的Activity类
 **/
public class SearchOrderActivity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * Reaches the screen through mWeakReference and does nothing once get() returns null. The two
     * reply codes differ only in whether mListSearchOrder is replaced or extended. Row clicks also
     * arrive here as MSG_WHAT_CLICK_ITEM.
     */
    private static class SearchActivityHandler extends BaseActivityHandler {
        /**
         * 首次加载数据
         **/
        public static final int MSG_WHAT_RESPONSE_LIST_ORDER_UPDATE = 0x01;

        /**
         * 加载更多 数据
         **/
        public static final int MSG_WHAT_RESPONSE_LIST_ORDER_MORE = 0x02;

        public SearchActivityHandler(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast relies on this handler being built with a SearchOrderActivity, as initData
            // does.
            SearchOrderActivity activity = (SearchOrderActivity) mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    // First-page reply: this branch is the only place that closes the loading
                    // dialog the search actions open.
                    case MSG_WHAT_RESPONSE_LIST_ORDER_UPDATE:
                        activity.dismissLoadingDialog();
                        activity.mListSearchOrder.clear();
                        // The old rows are dropped and the field is pointed at the fresh list, so
                        // the next page index is computed from this result alone. resolveData
                        // yields an empty list when PageCount is 0 or below or the JSON cannot be
                        // read, which leads to the no-data picture below.
                        activity.mListSearchOrder = activity.resolveData((String) msg.obj,
                                "WorkOrderList");
                        //判断获得搜索数据的状态
                        if (activity.mListSearchOrder == null || activity.mListSearchOrder.size() == 0) {

                        } else {
                            //判断点击后的类型
                            if (activity.getCurrentType() == 0) {
                                // Mode 0 (empty keyword or unknown field label) passes an empty
                                // keyword. Modes 1 to 3 pass the typed text: for example, the
                                // phone label with "138" typed gives update(list, 2, "138").
                                activity.mAdapter.update(activity.mListSearchOrder, 0, "");
                            }
                            if (activity.getCurrentType() == 1) {
                                activity.mAdapter.update(activity.mListSearchOrder, 1, activity.mEtSearchKeyWord.getText().toString());
                            }
                            if (activity.getCurrentType() == 2) {
                                activity.mAdapter.update(activity.mListSearchOrder, 2, activity.mEtSearchKeyWord.getText().toString());
                            }
                            if (activity.getCurrentType() == 3) {
                                activity.mAdapter.update(activity.mListSearchOrder, 3, activity.mEtSearchKeyWord.getText().toString());
                            }
                            // The adapter is set again because an earlier empty search may have
                            // left the no-data adapter on the list.
                            activity.mPtrlvOrderList.setAdapter(activity.mAdapter);
                        }

                        //数据为空时，切换到无数据状态
                        if (activity.mListSearchOrder != null && activity.mListSearchOrder.size() == 0) {
                            // Reached only for an empty, non-null result; the list then shows a
                            // single picture instead of rows.
                            NoDataPictureAdapter noDataAdapter = new NoDataPictureAdapter(activity,
                                    R.drawable.no_order_icon);
                            activity.mPtrlvOrderList.setAdapter(noDataAdapter);
                        }

                        //设置历史记录的可见性为不可见
                        activity.mLlHistoryRecord.setVisibility(View.GONE);
                        //设定mPtrlvOrderList的可见性为可见
                        activity.mPtrlvOrderList.setVisibility(View.VISIBLE);
                        // Moving focus to the list takes it off the keyword box, so the next tap
                        // on the box fires its focus listener and brings the history back.
                        activity.mPtrlvOrderList.requestFocus();

                        break;
                    // Next-page reply, requested by the pull-up listener.
                    case MSG_WHAT_RESPONSE_LIST_ORDER_MORE:
                        // The page is appended rather than replacing the list, so its positions
                        // continue after the rows already shown and getLoadMoreIndex grows with
                        // each page.
                        List<SearchOrderInfoEntity> listTemp = activity.resolveData(
                                (String) msg.obj, "WorkOrderList");
                        if (listTemp != null) {
                            activity.mListSearchOrder.addAll(listTemp);

                            //判断点击后的类型
                            if (activity.getCurrentType() == 0) {
                                // No adapter is attached here; the one set by the last first-page
                                // reply stays and only its data is refreshed.
                                activity.mAdapter.update(activity.mListSearchOrder, 0, "");
                            }
                            if (activity.getCurrentType() == 1) {
                                activity.mAdapter.update(activity.mListSearchOrder, 1, activity.mEtSearchKeyWord.getText().toString());
                            }
                            if (activity.getCurrentType() == 2) {
                                activity.mAdapter.update(activity.mListSearchOrder, 2, activity.mEtSearchKeyWord.getText().toString());
                            }
                            if (activity.getCurrentType() == 3) {
                                activity.mAdapter.update(activity.mListSearchOrder, 3, activity.mEtSearchKeyWord.getText().toString());
                            }
                        }

                        break;

                    // msg.arg1 is used as the row's index into mListSearchOrder.
                    case MSG_WHAT_CLICK_ITEM:

                        // The position is kept as the list's tag so onActivityResult can find
                        // which order to mark when the detail screen reports a confirmation.
                        activity.mPtrlvOrderList.setTag(msg.arg1);
                        // 跳转到订单详情页面
                        Intent intentDetail = new Intent(activity, OrderDetailActivity.class);
                        SearchOrderInfoEntity info = activity.mListSearchOrder.get(msg.arg1);
                        intentDetail.putExtra("id", info.getWorkOrderID());
                        intentDetail.putExtra("userId", activity.mStrUserId);
                        // The detail screen gets a state derived from the order type: 290001 maps
                        // to 32, 290002 maps to 31, and any other type leaves 0.
                        int orderType = info.getOrderType();
                        int state = 0;
                        switch (orderType) {
                            case 290001:
                                state = 32;
                                break;
                            case 290002:
                                state = 31;
                                break;
                        }
                        intentDetail.putExtra("state", state);
                        intentDetail.putExtra("evaluate", info.getEvaluate());
                        // The result comes back to onActivityResult, which in this screen acts on
                        // the result code alone.
                        activity.startActivityForResult(intentDetail, CODE_REQUEST_ORDER_DETAIL);

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 订单item点击msg.what
     */
    public static final int MSG_WHAT_CLICK_ITEM = 0x33;

    /**
     * 请求订单详情页面的请求码
     **/
    public static final int CODE_REQUEST_ORDER_DETAIL = 0x6f;

    /**
     * 选择查找类型的区域
     */
    private RelativeLayout mRlFieldSelector = null;

    /**
     * 展示选择的类型
     */
    private TextView mTvCurrentFieldType = null;

    /**
     * 搜索关键字的输入框
     */
    private EditText mEtSearchKeyWord = null;

    /**
     * 清空输入框的图标
     */
    private ImageView mIvClear = null;

    /**
     * 取消的按钮
     */
    private TextView mTvCancel = null;

    /**
     * 起始日期
     **/
    private TextView mTvStartDate = null;

    /**
     * 终止日期
     **/
    private TextView mTvEndDate = null;

    //搜索按钮
    private TextView mTvSearch = null;

    /**
     * 搜索结果显示列表的控件
     **/
    private PullToRefreshListView mPtrlvOrderList = null;
    /**
     * 历史记录区域
     **/
    private LinearLayout mLlHistoryRecord = null;

    /**
     * 删除历史记录的图标
     **/
    private ImageView mIvDeleteHistory = null;
    /**
     * 每行的布局
     **/
    private TableRow mTrSearchHistory = null;


    /**
     * 当前保存的用户id
     **/
    private String mStrUserId = "";

    /**
     * 搜索页面的Handler对象
     **/
    private SearchActivityHandler mHandler = null;

    /**
     * 搜索订单的数据类
     **/
    private List<SearchOrderInfoEntity> mListSearchOrder = new ArrayList<>();

    /**
     * 搜索列表适配器
     **/
    private SearchOrderAdapter mAdapter = null;

    /**
     * Chip labels for the history area; getHistoryData replaces this initial value in initData
     * before any chip is built.
     */
    private String[] mNames = {"历史记录"};
    /**
     * Looked up again on each initChildViews call, which clears and refills it.
     */
    private XCFlowLayout mFlowLayout = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设定显示的布局文件
        setContentView(R.layout.activity_search);
        // The layout is set before the base onCreate, so any view lookup that the base class's
        // setup performs already finds these views.
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initView() {
        mRlFieldSelector = (RelativeLayout) findViewById(R.id.rl_field_selector);

        mTvCurrentFieldType = (TextView) findViewById(R.id.tv_field_name);

        mEtSearchKeyWord = (EditText) findViewById(R.id.et_search_key_word);

        mIvClear = (ImageView) findViewById(R.id.iv_clear);

        mTvCancel = (TextView) findViewById(R.id.tv_cancel);

        mTvStartDate = (TextView) findViewById(R.id.tv_start_date);

        mTvEndDate = (TextView) findViewById(R.id.tv_end_date);

        // The result list and the history area share the space below the search bar; the handler
        // and the focus listener switch which one is visible.
        mPtrlvOrderList = (PullToRefreshListView) findViewById(R.id.ptrlv_search_result);

        mLlHistoryRecord = (LinearLayout) findViewById(R.id.ll_history);

        mIvDeleteHistory = (ImageView) findViewById(R.id.iv_delete_history);

        mTrSearchHistory = (TableRow) findViewById(R.id.tr_search_history);

        mTvSearch = (TextView) findViewById(R.id.tv_search);
    }

    @Override
    protected void initData() {
        // The user id goes into every request body and into the detail intent; a missing extra
        // gives null.
        mStrUserId = getIntent().getStringExtra("userId");

        mHandler = new SearchActivityHandler(this);

        // The default window comes from DateUtility and is later parsed with the pattern
        // yyyy-MM-dd, so these helpers must produce that format or every checked search stops at
        // the ParseException.
        mTvEndDate.setText(DateUtility.getOneDayAfterToday(30));
        mTvStartDate.setText(DateUtility.getOneDayBeforeToday(60));

        // The adapter is handed mHandler, the handler that receives MSG_WHAT_CLICK_ITEM.
        mAdapter = new SearchOrderAdapter(this, mListSearchOrder, mHandler);
        // History must be loaded before initChildViews, which builds one chip per entry in mNames.
        getHistoryData();
        initChildViews();
    }

    private void getHistoryData() {
        // History is one string in private preferences: keywords each followed by "&", newest
        // first, e.g. "abc&def&".
        SharedPreferences sp = getSharedPreferences("historyFile", Context.MODE_PRIVATE);
        String str = sp.getString("history", "");
        if ("".equals(str)) {
            // An empty store gives no chips, whereas splitting "" would yield one empty entry and
            // a blank chip.
            mNames = new String[0];
        } else {
            // String.split drops trailing empty pieces, so "abc&def&" gives exactly ["abc",
            // "def"].
            mNames = str.split("&");
        }
    }

    @Override
    protected void initAction() {
        mEtSearchKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the box has text. Text set by a history chip or
                // by the clear icon also passes through here.
                if (!"".equals(s.toString())) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtSearchKeyWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each time the box gains focus, history is re-read and the chips are rebuilt, so
                // keywords saved by recent searches appear. The results stay hidden until the next
                // reply arrives.
                if (hasFocus) {
                    getHistoryData();           //获得历史数据集合的方法
                    initChildViews();
                    mPtrlvOrderList.setVisibility(View.GONE);
                    mLlHistoryRecord.setVisibility(View.VISIBLE);
                }
            }
        });

        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text hides the icon again through the watcher above.
                mEtSearchKeyWord.setText("");
            }
        });

        mTvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRlFieldSelector.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen field is kept only as the label text of mTvCurrentFieldType, which
                // getFilter and getCurrentType read back.
                showPopupWindow(v);
            }
        });

        //监听搜索按钮
        mEtSearchKeyWord.setOnEditorActionListener(this);

        mTvStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowDatePickerUtility.showDatePicker(SearchOrderActivity.this, mTvStartDate);
            }
        });
        mTvEndDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowDatePickerUtility.showDatePicker(SearchOrderActivity.this, mTvEndDate);
            }
        });

        //点击搜索时的点击事件
        mTvSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Both dates are parsed from the visible text. Text not matching yyyy-MM-dd
                    // throws ParseException, which is only printed, so no request is sent.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date da1 = sdf.parse(mTvStartDate.getText().toString());
                    Date da2 = sdf.parse(mTvEndDate.getText().toString());
                    long oldDate = da1.getTime();
                    long newDate = da2.getTime();
                    // Spans are in milliseconds. Below 0, the end precedes the start. Above
                    // 7776000000 (90 × 86,400,000, i.e. 90 days), the window is too wide. Equal
                    // dates give 0 and pass, as does a span of exactly 90 days.
                    if ((newDate - oldDate) < 0) {
                        // The keyboard is hidden before each message, as well as after a
                        // successful request.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                        ToastUtility.getInstance(SearchOrderActivity.this, getString(R.string.toast_1)).showLongToast();
                    } else if ((newDate - oldDate) > 7776000000L) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                        ToastUtility.getInstance(SearchOrderActivity.this, getString(R.string.toast_2)).showLongToast();
                    } else {
                        // The keyword is saved before the request is sent, whatever the reply
                        // turns out to be.
                        saveData();
                        Bundle bundle = getFilter();
                        String type = (String) bundle.get("type");
                        String keyWord = (String) bundle.get("keyWord");
                        String startDate = (String) bundle.get("startDate");
                        String endDate = (String) bundle.get("endDate");
                        // Index 0 starts a new result set. The response goes to
                        // MSG_WHAT_RESPONSE_LIST_ORDER_UPDATE, which replaces the list. This
                        // request body is built the same way in the search button, the keyboard
                        // search action and the history chips, so all three must change together.
                        // The keyword is quoted as JSON, so a quote typed in it stays in the text.
                        HttpHelper.httpList("WorkOrder", 0,
                                "{'userid':'" + mStrUserId + "','filter':[{'TP':'" + type + "','KEY':" + JSONObject.quote(keyWord) + ",'BT':'" + startDate + "','ET':'" + endDate + "'}]}",
                                mHandler, SearchActivityHandler.MSG_WHAT_RESPONSE_LIST_ORDER_UPDATE);
                        // Closed only by the first-page reply branch of the handler.
                        showLoadingDialog();
                        //点击搜索后,软键盘收回
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });


        //设定为上拉加载
        mPtrlvOrderList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Only pulling at the list's end is enabled, so the pull-down callback stays empty and
        // pull-up is the sole way to fetch the next page.
        mPtrlvOrderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The start index comes from how many rows are held, so it depends on earlier
                // pages having been appended in order.
                int index = getLoadMoreIndex();
                // The filter is read from the inputs as they are at pull time, so a keyword edited
                // but not searched changes the next page's query. No date check or history save
                // happens here.
                Bundle bundle = getFilter();
                String type = (String) bundle.get("type");
                String keyWord = (String) bundle.get("keyWord");
                String startDate = (String) bundle.get("startDate");
                String endDate = (String) bundle.get("endDate");
                // The page reply goes to the append branch. No loading dialog is shown; the pull
                // indicator serves instead, and resolveData stops it.
                HttpHelper.httpList("WorkOrder", index,
                        "{'userid':'" + mStrUserId + "','filter':[{'TP':'" + type + "','KEY':" + JSONObject.quote(keyWord) + ",'BT':'" + startDate + "','ET':'" + endDate + "'}]}",
                        mHandler, SearchActivityHandler.MSG_WHAT_RESPONSE_LIST_ORDER_MORE);            }
        });

        // Labels are set on the end loading layout only, matching the pull-from-end mode.
        mPtrlvOrderList.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_refresh_pull));
        mPtrlvOrderList.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_up_refresh_refreshing));
        mPtrlvOrderList.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_up_refresh_release));

        //点击删除后的点击事件
        mIvDeleteHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SearchOrderActivity.this);
                builder.setMessage(getResources().getString(R.string.delete_hint));
                // Confirming writes an empty history, then reloads and rebuilds, which leaves zero
                // chips.
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences sp = getSharedPreferences("historyFile", Context.MODE_PRIVATE);
                        // commit writes synchronously, so getHistoryData right after reads the
                        // emptied value.
                        sp.edit().putString("history", "").commit();
                        getHistoryData();
                        initChildViews();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                // Tapping outside the dialog closes it, just as cancel does.
                builder.show().setCanceledOnTouchOutside(true);
            }
        });
    }

    private Bundle getFilter() {
        Bundle bundle = new Bundle();
        // The field label text is mapped to the request's TP code. If the label matches none of
        // the three, no type is stored and get("type") returns null. The strings that
        // showPopupWindow sets must equal these literals exactly.
        if ("客户姓名".equals(mTvCurrentFieldType.getText().toString())) {
            bundle.putString("type", "CN");
        } else if ("联系电话".equals(mTvCurrentFieldType.getText().toString())) {
            bundle.putString("type", "CP");
        } else if ("安装地址".equals(mTvCurrentFieldType.getText().toString())) {
            bundle.putString("type", "CA");
        }
        // Keyword and dates are trimmed for the request, while the history and getCurrentType use
        // the untrimmed text.
        bundle.putString("keyWord", mEtSearchKeyWord.getText().toString().trim());
        bundle.putString("startDate", mTvStartDate.getText().toString().trim());
        bundle.putString("endDate", mTvEndDate.getText().toString().trim());
        return bundle;
    }

    private void saveData() {
        // "&" is appended before trim, so only leading spaces go: "abc" becomes "abc&", and an
        // empty or all-blank box gives just "&", which stores nothing.
        String userInput = (mEtSearchKeyWord.getText().toString() + "&").trim();          //当前输入的数据
        if ("&".equals(userInput)) {
        } else {
            SharedPreferences sp = getSharedPreferences("historyFile", Context.MODE_PRIVATE);
            // Example: with history "def&abc&" and keyword "abc", prefixing gives "&def&abc&",
            // replacing "&abc&" gives "&def&", and dropping the first character gives "def&". The
            // keyword then goes in front as "abc&def&".
            String str = sp.getString("history", "");            //历史记录
            //判断历史记录是否包含输入内容
            if (str.contains(userInput)) {
                // Removes the whole entry equal to the keyword (not the end of a longer one), so
                // the entry is moved to the front instead of appearing twice.
                str = ("&" + str).replace("&" + userInput, "&").substring(1);          //取代字符串
            }
            //组装数据
            String strNew = userInput + str;
            // Counting "&" gives the entry count; the string is cut only above ten, so an eleventh
            // keyword pushes the oldest out.
            if (howMany(strNew) > 10) {           //个数大于10则重新取出字符串中的子串
                strNew = cutString(strNew);
            }
            sp.edit().putString("history", strNew).commit();
        }
    }

    private String cutString(String str) {
        // j tracks the index of the last "&" found, and the loop stops at the tenth, so the result
        // keeps the newest ten entries with their separators.
        int j = -1;
        int count = 0;
        while (true) {
            if (str.indexOf("&", j + 1) == -1) {
                break;
            } else {
                count++;
                j = str.indexOf("&", j + 1);
            }
            if (count == 10) {
                break;
            }
        }
        // Example: for "k1&k2&…&k11&", the tenth "&" ends k10, so the substring stops there and
        // k11 is dropped. With fewer than ten separators, j ends at the last one.
        return str.substring(0, j + 1);     //截取前10条记录
    }

    private int howMany(String str) {
        // Counts every "&" from the start of the string; an empty string gives 0.
        int m = -1;
        int count = 0;
        while (true) {
            if (str.indexOf("&", m + 1) == -1) {
                break;
            } else {
                count++;
                m = str.indexOf("&", m + 1);
            }
        }
        return count;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search key runs a query; returning true at the end consumes every editor
        // action, other IME actions included.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                try {
                    // Same steps as the search button: an unparsable date only prints the error,
                    // and a span below zero or over 7776000000 ms shows a message. Otherwise the
                    // keyword is saved and the first page is requested.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date da1 = sdf.parse(mTvStartDate.getText().toString());
                    Date da2 = sdf.parse(mTvEndDate.getText().toString());
                    long oldDate = da1.getTime();
                    long newDate = da2.getTime();
                    if ((newDate - oldDate) < 0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                        ToastUtility.getInstance(this, getString(R.string.toast_1)).showLongToast();
                    } else if ((newDate - oldDate) > 7776000000L) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                        ToastUtility.getInstance(this, getString(R.string.toast_2)).showLongToast();
                    } else {
                        saveData();
                        Bundle bundle = getFilter();
                        String type = (String) bundle.get("type");
                        String keyWord = (String) bundle.get("keyWord");
                        String startDate = (String) bundle.get("startDate");
                        String endDate = (String) bundle.get("endDate");
                        HttpHelper.httpList("WorkOrder", 0,
                                "{'userid':'" + mStrUserId + "','filter':[{'TP':'" + type + "','KEY':" + JSONObject.quote(keyWord) + ",'BT':'" + startDate + "','ET':'" + endDate + "'}]}",
                                mHandler, SearchActivityHandler.MSG_WHAT_RESPONSE_LIST_ORDER_UPDATE);
                        showLoadingDialog();
                        //点击搜索后,软键盘收回
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 解析结果
     *
     * @param data
     */
    private List<SearchOrderInfoEntity> resolveData(String data, String strListNodeKey) {
        // Starts empty, so a reply that fails to parse or reports no pages yields an empty list
        // rather than null.
        List<SearchOrderInfoEntity> list = new ArrayList<>();
        try {
            JSONObject jsonRoot = new JSONObject(data);
            // 获取每页数据个数
            int intCount = jsonRoot.getInt("PageCount");
            // A PageCount of 0 or less skips reading the list node, so that key need not exist in
            // such a reply.
            if (intCount > 0) {
                String strList = jsonRoot.getString(strListNodeKey);
                list = HttpResolveUtility.resolveSearchOrderInfoList(strList);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Runs for both reply kinds and after a JSON error, so the pull-up indicator is stopped
        // whenever a reply arrives.
        mPtrlvOrderList.onRefreshComplete();
        return list;
    }


    /**
     * 根据当前加载过的数据，计算出下一次应该请求的数据起始位置
     *
     * @return 返回当前的起始位置
     */
    private int getLoadMoreIndex() {
        // The index depends only on the number of rows held; UIOperationUtility turns that count
        // into the next start position.
        return UIOperationUtility.calculateIndex(mListSearchOrder.size());
    }

    // 选取类型的popWindow窗体的显示
    private void showPopupWindow(View v) {

        // 设置PopupWindow显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window_field_menu, null);
        // 104 × 125 dp converted to pixels. Focusable, so the popup takes touches and key events
        // while open.
        final PopupWindow popupWindow = new PopupWindow(contentView, dip2px(this, 104f), dip2px(this, 125f), true);
        popupWindow.setTouchable(true);
        // Returning false lets every touch continue to the popup's own handling, which dismisses
        // it on an outside tap.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        // 配置PopupWindow
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_search_background));
        LinearLayout llCustomName = (LinearLayout) contentView.findViewById(R.id.ll_field_custom_name);
        LinearLayout llContactNumber = (LinearLayout) contentView.findViewById(R.id.ll_field_contact_number);
        LinearLayout llOrderType = (LinearLayout) contentView.findViewById(R.id.ll_field_order_type);

        // 事件响应：选择客户姓名选项
        llCustomName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These resource strings must read exactly like the literals compared in getFilter
                // and getCurrentType, or the selection maps to no type.
                mTvCurrentFieldType.setText(R.string.custom_name);
                popupWindow.dismiss();
            }

        });

        // 事件响应：选择联系电话选项
        llContactNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTvCurrentFieldType.setText(R.string.contact_number);
                popupWindow.dismiss();
            }
        });

        // 事件响应：选择安装地址选项
        llOrderType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTvCurrentFieldType.setText(R.string.fix_address_pop);
                popupWindow.dismiss();
            }
        });

        // Shown under the selector, shifted 5 px left and 15 px up.
        popupWindow.showAsDropDown(v, -5, -15);
    }

    /**
     * 根据手机的分辨率将dp转化成为px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Example: at density 2.0, 104 dp gives 104 × 2 + 0.5 = 208.5, cast to 208; adding 0.5
        // rounds to nearest instead of truncating.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    private void initChildViews() {
        // Clearing first keeps repeated rebuilds from stacking duplicate chips.
        mFlowLayout = (XCFlowLayout) findViewById(R.id.flowlayout);
        mFlowLayout.removeAllViews();
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins here are raw pixels, not dp.
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        lp.bottomMargin = 5;
        for (int i = 0; i < mNames.length; i++) {
            final TextView view = new TextView(this);
            view.setText(mNames[i]);
            view.setTextColor(getResources().getColor(R.color.textview_font_color));
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.draw_textview_history_search_bg));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Setting the text makes this chip's keyword the one getFilter reads, and
                    // saveData moves it to the front of the stored history. The chips on screen
                    // keep their old order until the next rebuild.
                    mEtSearchKeyWord.setText(view.getText().toString());
                    saveData();
                    Bundle bundle = getFilter();
                    String type = (String) bundle.get("type");
                    String keyWord = (String) bundle.get("keyWord");
                    String startDate = (String) bundle.get("startDate");
                    String endDate = (String) bundle.get("endDate");
                    // Index 0 with the first-page code, so the reply replaces the list as the
                    // button's search does.
                    HttpHelper.httpList("WorkOrder", 0,
                            "{'userid':'" + mStrUserId + "','filter':[{'TP':'" + type + "','KEY':" + JSONObject.quote(keyWord) + ",'BT':'" + startDate + "','ET':'" + endDate + "'}]}",
                            mHandler, SearchActivityHandler.MSG_WHAT_RESPONSE_LIST_ORDER_UPDATE);
                    showLoadingDialog();
                    //点击搜索后,软键盘收回
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            });
            mFlowLayout.addView(view, lp);
        }
    }

    /**
     * 获取当前的类型
     *
     * @return
     */
    private int getCurrentType() {
        // Mode 0 whenever the keyword box is empty, whatever field is chosen. Otherwise 1, 2 or 3
        // for the three field labels, and 0 if the label matches none.
        int type = 0;
        if (!"".equals(mEtSearchKeyWord.getText().toString())) {
            if ("客户姓名".equals(mTvCurrentFieldType.getText().toString())) {
                type = 1;
            } else if ("联系电话".equals(mTvCurrentFieldType.getText().toString())) {
                type = 2;
            } else if ("安装地址".equals(mTvCurrentFieldType.getText().toString())) {
                type = 3;
            }
        }
        return type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; the request code is not looked at.
        switch (resultCode) {
            case OrderDetailActivity.ACTIVITY_CODE_RESULT_ORDER_CONFIRM:
                // The tag is set only by MSG_WHAT_CLICK_ITEM. A screen made again (e.g. after a
                // rotation) while the detail was open has no tag and no results to update.
                if (mPtrlvOrderList.getTag() == null) {
                    break;
                }
                // The tag holds the position of the last clicked row.
                int position = (Integer) mPtrlvOrderList.getTag();
                SearchOrderInfoEntity info = mListSearchOrder.get(position);
                // The order is marked with status "330002" locally and the adapter is refreshed
                // with the current mode, so the row changes without a new request.
                info.setStatue("330002");
                mListSearchOrder.set(position, info);
                mAdapter.update(mListSearchOrder, getCurrentType(), mEtSearchKeyWord.getText().toString());
                break;
            default:
                break;
        }
    }


}
