/*
 * Shows the user's work-order notices in a pull-to-refresh list that can switch into a
 * multi-select delete mode. initData builds the handler and adapter and requests the first page,
 * and each server response comes back to MyFragmentHandler keyed by a what code. The handler
 * routes it to createAdapter, listPullDownUpdate, listPullUpMore or the delete branch, and all of
 * these rewrite mMessageList and push it into the adapter. Pull gestures first leave delete mode,
 * wait in an AsyncTask, then request page 0 or the page after the static pageIndex. The delete
 * button's tag holds the current mode.
 */
package com.midalor.worker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.midalor.worker.R;
import com.midalor.worker.adapter.MyMessageAdapter;
import com.midalor.worker.adapter.NoDataPictureAdapter;
import com.midalor.worker.base.BaseFragment;
import com.midalor.worker.entity.MessageEntity;
import com.midalor.worker.http.HttpCode;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.http.HttpResolveUtility;
import com.midalor.worker.util.ToastUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment
{
    //********** 变量定义 *************************************************************************//
    private final static int HANDLER_CREAT = 1;
    /**
     * The adapter is given mHandler, and the handler expects a MessageEntity as msg.obj under this
     * code; being public lets code outside this class post it.
     */
    public final static int HANDLER_LISTVIEW_CLICK = 2;

    /**
     * Response codes for pull-down and pull-up requests; with 1, 2 and the delete code 3 they
     * share one switch, so they must differ from each other and from the HttpCode timeout codes.
     */
    private static final int LIST_PULL_DOWN_UPDATE = 9;
    private static final int LIST_PULL_UP_MORE = 10;

    private Context mContext = null;
    public MyMessageAdapter mAdapter = null;
    private PullToRefreshListView mPullRefreshListView = null;
    /**
     * Backing list that the adapter renders through update(); the integer keys of the adapter's
     * selection set are indexes into this list, so its order must match what is on screen.
     */
    public List<MessageEntity> mMessageList = new ArrayList<MessageEntity>();
    private Button mBtDelete = null;
    private View mViewDeleteTab = null;
    private CheckBox mCbCheckedAll = null;
    private Button mBtDeleteCommit = null;
    /**
     * Every request in this class passes this handler, so all responses and item clicks arrive in
     * MyFragmentHandler.handleMessage on the thread it belongs to.
     */
    private MyFragmentHandler mHandler = null;
    /**
     * Filled from the "userID" argument in onCreate and used only for the detail-screen intent;
     * requests build their query from getUserId() instead.
     */
    private String mStrUserID = "";

    /**
     * Static, so it is shared by every instance; it holds the last page loaded, e.g. after pages 0
     * and 1 it is 1 and the next pull-up asks for page 2.
     */
    private static int pageIndex = 0;

    //********** 方法定义 *************************************************************************//
    /**
     * 唯一构造方法
     */
    public MessageFragment()
    {
        // 必须是公共的无参构造方法
    }

    /**
     * 创建该类对象(对外接口)
     * 
     * @return 消息页面对象
     */
    public static MessageFragment newInstance(String strUserID)
    {
        // The id travels in the arguments bundle, which Android restores when it re-creates the
        // fragment, and onCreate reads it back under the same "userID" key.
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString("userID", strUserID);
        fragment.setArguments(args);
        return fragment;
    }

    // ****************************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mStrUserID = getArguments().getString("userID");
        }
    }

    // ****************************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    // ****************************************************************************************************
    @Override
    public void onResume()
    {
        super.onResume();
        // Each return to the foreground hides the checkboxes and the delete bar, so delete mode
        // never survives leaving the screen.
        exitDeleteMode();
    }

    /**
     * 退出删除模式
     */
    public boolean exitDeleteMode()
    {
        // Returns true only when delete mode was actually open and has now been closed; the
        // callers in this class ignore the result.
        boolean isDeleteMode = false;
        // isAdded() guards getString(), which needs an attached fragment, and the views read here
        // must already be set by initView.
        if (isAdded() && mViewDeleteTab.getVisibility() == View.VISIBLE)
        {
            // Tag 0 sends the next tap of the delete button into the "enter delete mode" branch of
            // its listener.
            mBtDelete.setTag(0);
            mBtDelete.setText(getString(R.string.delete));
            mViewDeleteTab.setVisibility(View.GONE);
            mAdapter.showCheckBox(false);
            isDeleteMode = true;
        }
        return isDeleteMode;
    }

    // ****************************************************************************************************
    @Override
    protected void initView()
    {
        View viewRoot = getView();
        // 下拉刷新ListView
        mPullRefreshListView = (PullToRefreshListView) viewRoot.findViewById(R.id.pull_refresh_list);
        // 删除
        mBtDelete = (Button) viewRoot.findViewById(R.id.bt_message_delete);
        // The click listener unboxes this tag as an Integer, so it must be set before the first
        // tap; 0 means normal mode and 1 means delete mode.
        mBtDelete.setTag(0);
        // 删除栏
        mViewDeleteTab = viewRoot.findViewById(R.id.tr_message_delete_tab);
        // 全选
        mCbCheckedAll = (CheckBox) viewRoot.findViewById(R.id.ctv_message_check_all);
        // 删除
        mBtDeleteCommit = (Button) viewRoot.findViewById(R.id.bt_message_delete_commit);
    }

    // ****************************************************************************************************
    @Override
    protected void initData()
    {
        // Built before the adapter because the adapter takes it and posts item clicks to it.
        mHandler = new MyFragmentHandler(this);
        // ListView
        mAdapter = new MyMessageAdapter(mContext, mMessageList, mHandler);
        mPullRefreshListView.setAdapter(mAdapter);
        // 从服务器获取数据
        HttpHelper.httpList("NewWorkOrderNotice", 0, "{'userid':'" + getUserId() + "'}", mHandler, HANDLER_CREAT);
        showLoadingDialog();
    }

    // ****************************************************************************************************
    @Override
    protected void initAction()
    {
        // initListView registers a listener on mAdapter, so mAdapter must already exist when this
        // runs.
        initListView();

        // 切换删除模式
        mBtDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tag 0 enters delete mode and sets 1, tag 1 leaves it and sets 0; any other value
                // does nothing.
                int flag = (Integer) v.getTag();
                switch (flag)
                {
                case 0:
                    // 切换到删除模式
                    v.setTag(1);
                    mBtDelete.setText(getString(R.string.cancel));
                    mViewDeleteTab.setVisibility(View.VISIBLE);
                    mAdapter.showCheckBox(true);
                    break;
                case 1:
                    // 切换到普通模式
                    v.setTag(0);
                    mBtDelete.setText(getString(R.string.delete));
                    mViewDeleteTab.setVisibility(View.GONE);
                    mAdapter.showCheckBox(false);
                    break;
                default:
                    break;
                }
            }
        });
    }

    // ****************************************************************************************************
    /**
     * 初始化ListView
     */
    private void initListView()
    {
        // 下拉刷新
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // 设置下拉刷新文本
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_refresh_pull));
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_down_refresh_refreshing));
        mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_down_refresh_release));

        // 设置上拉加载文本
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_refresh_pull));
        // The (false, true) proxy selects the footer layouts used for pulling up, while the (true,
        // false) calls above set the header labels.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_up_refresh_refreshing));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_up_refresh_release));

        // Mode BOTH is set above, so OnRefreshListener2 supplies a separate callback for each pull
        // direction.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // 刷新时退出多选删除模式
                exitDeleteMode();
                // 刷新ListView
                new PullDownListTask().execute();
            }

            // Selections are cleared first because appended rows would otherwise sit beside
            // checkboxes from the old delete session.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // 刷新时退出多选删除模式
                exitDeleteMode();
                // 加载更多
                new PullUpListTask().execute();
            }
        });

        // The adapter reports whether every row is selected, and the select-all box follows it
        // only while the delete bar is showing.
        mAdapter.setOnSelectChangeListener(new MyMessageAdapter.OnSelectChangeListener()
        {
            @Override
            public void changeAllSelectButton(boolean isAll)
            {
                if (mViewDeleteTab.getVisibility() == View.VISIBLE)
                {
                    mCbCheckedAll.setChecked(isAll);
                }
            }
        });

        // 全选Button
        mCbCheckedAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The CheckBox toggles itself before the click listener runs, so isChecked()
                // already gives the new state to apply to every row.
                boolean isCheck = mCbCheckedAll.isChecked();
                mAdapter.selectAll(isCheck);
            }
        });

        // 删除Button
        mBtDeleteCommit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With nothing selected only a toast appears; otherwise the dialog text is the
                // front string, the count and the later string, e.g. front + "3" + later.
                int countDelete = mAdapter.getSelectIds().size();
                if (countDelete == 0)
                {
                    // 未选任何数据
                    ToastUtility.getInstance(mContext, getString(R.string.no_selected_err)).showShortToast();
                }
                else
                {
                    AlertDialog.Builder dialogDelete = new AlertDialog.Builder(mContext);
                    dialogDelete.setIcon(android.R.drawable.stat_sys_warning);
                    dialogDelete.setTitle(getString(R.string.message_delete_dialog_title));
                    dialogDelete.setMessage(getString(R.string.message_delete_dialog_message_front) + countDelete + getString(R.string.message_delete_dialog_message_later));

                    // One listener serves both buttons: only BUTTON_POSITIVE submits, and the
                    // negative button just closes the dialog.
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                            case DialogInterface.BUTTON_POSITIVE:
                                submitDeleteMessage();
                                break;
                            default:
                                break;
                            }
                        }
                    };

                    dialogDelete.setPositiveButton(R.string.ok, onClickListener);
                    dialogDelete.setNegativeButton(R.string.cancel, onClickListener);
                    dialogDelete.show();
                }
            }
        });
    }

    // ****************************************************************************************************
    /**
     * 提交服务器删除消息
     */
    private void submitDeleteMessage()
    {
        try
        {
            JSONArray jsonArray = new JSONArray();
            // Each entry maps a list position (key) to a notice id (value); only the ids are sent,
            // e.g. two selected rows give [{"NoticeId":"a"},{"NoticeId":"b"}].
            Set<Map.Entry<Integer, String>> setIds = mAdapter.getSelectIds();
            Iterator<Map.Entry<Integer, String>> iterator = setIds.iterator();
            while (iterator.hasNext())
            {
                Map.Entry<Integer, String> entry = iterator.next();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("NoticeId", entry.getValue());
                jsonArray.put(jsonObj);
            }
            // The reply returns under MSG_WHAT_RESPONSE_DELETE, and the handler reads the same
            // selection set again to drop rows, so the selection must stay unchanged until then.
            HttpHelper.postList("NewWorkOrderNotice", "DeletesOperation", jsonArray.toString(), mHandler, MyFragmentHandler.MSG_WHAT_RESPONSE_DELETE);
            showLoadingDialog();
        }
        catch (JSONException e)
        {
            // If building the JSON fails, no request is sent and no loading dialog is shown.
            e.printStackTrace();
        }
    }

    // ****************************************************************************************************
    /**
     * 创建ListView适配器
     * 
     * @param obj
     *            : 列表数据
     */
    private void createAdapter(String obj)
    {
        try
        {
            // The refresh indicator is closed only when an adapter already exists.
            if (mAdapter != null)
            {
                // 关闭下拉刷新
                mPullRefreshListView.onRefreshComplete();
            }
            // 首先清空原有数据列表，防止有重复数据
            mMessageList.clear();

            // The reply must hold PageIndex and ServiceOrderNoticeList; PageIndex goes through
            // toString() and parseInt, so either a JSON number or a numeric string works.
            JSONObject data = new JSONObject(obj);
            pageIndex = Integer.parseInt((data.get("PageIndex")).toString());
            // The field now points at the freshly parsed list, and that list object is what later
            // in-place edits and update() calls work on.
            mMessageList = HttpResolveUtility.resolveMessageEntityList(data.getString("ServiceOrderNoticeList"));

            // An empty reply swaps in an empty-state picture adapter; a later pull-down with
            // results puts mAdapter back.
            if (mMessageList.size() == 0)
            {
                NoDataPictureAdapter adapter = new NoDataPictureAdapter(mContext, R.drawable.no_message_icon);
                mPullRefreshListView.setAdapter(adapter);
            }
            if (mMessageList.size() != 0)
            {
                mAdapter.update(mMessageList);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 下拉刷新列表数据
     * 
     * @param strData
     */
    private void listPullDownUpdate(String strData)
    {
        try
        {
            JSONObject jsonRoot = new JSONObject(strData);
            // When PageCount is 0, the list and pageIndex stay as they were and only the indicator
            // is closed.
            int intCount = jsonRoot.getInt("PageCount");
            if (intCount > 0)
            {
                // Resets paging so the next pull-up asks for page 1.
                pageIndex = 0;

                mMessageList.clear();// 清空原有数据
                String strList = jsonRoot.getString("ServiceOrderNoticeList");
                // Rows are copied into the same list object instead of replacing it, keeping one
                // list shared by later edits.
                for (MessageEntity messageEntity : HttpResolveUtility.resolveMessageEntityList(strList))
                {
                    mMessageList.add(messageEntity);
                }
                mAdapter.update(mMessageList);
                // Reattaches mAdapter in case the empty-state adapter from createAdapter is still
                // on the list.
                mPullRefreshListView.setAdapter(mAdapter);
            }
            mPullRefreshListView.onRefreshComplete();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 上拉加载更多 列表数据
     * 
     * @param strData
     */
    private void listPullUpMore(String strData)
    {
        try
        {
            JSONObject jsonRoot = new JSONObject(strData);
            // pageIndex advances only when PageCount is positive, e.g. 1 becomes 2 after a reply
            // with PageCount 3, and stays 1 when PageCount is 0.
            int intCount = jsonRoot.getInt("PageCount");
            if (intCount > 0)
            {
                pageIndex++;
            }

            String strList = jsonRoot.getString("ServiceOrderNoticeList");
            List<MessageEntity> orderList = HttpResolveUtility.resolveMessageEntityList(strList);
            // A null or empty page only shows "no more data" and leaves the list as it is.
            if (orderList == null || orderList.size() == 0)
            {
                ToastUtility.getInstance(getContext(), getString(R.string.no_more_data)).showShortToast();
            }
            else
            {
                // New rows go after the existing ones, so the positions of earlier rows do not
                // change.
                mMessageList.addAll(orderList);
                mAdapter.update(mMessageList);
            }
            mPullRefreshListView.onRefreshComplete();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    // ****************************************************************************************************
    /**
     * 下拉刷新列表
     * 
     */
    private class PullDownListTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected String[] doInBackground(Void... params)
        {
            // Simulates a background job.
            try
            {
                // The background thread sleeps two seconds, then onPostExecute sends the real
                // request on the UI thread; the null result is not used.
                Thread.sleep(2000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            // 从服务器获取数据
            HttpHelper.httpList("NewWorkOrderNotice", 0, "{'userid':'" + getUserId() + "'}", mHandler, LIST_PULL_DOWN_UPDATE);
            super.onPostExecute(result);
        }
    }

    /**
     * 上拉加载更多
     */
    private class PullUpListTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected String[] doInBackground(Void... params)
        {
            // Simulates a background job.
            try
            {
                Thread.sleep(2000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            // 从服务器获取数据
            HttpHelper.httpList("NewWorkOrderNotice", (pageIndex + 1), "{'userid':'" + getUserId() + "'}", mHandler, LIST_PULL_UP_MORE);
            super.onPostExecute(result);
        }
    }

    // ****************************************************************************************************
    /**
     * 处理网络请求结果及列表点击消息
     * 
     */
    private static class MyFragmentHandler extends BaseFragmentHandler
    {
        /**
         * 删除回应消息标识
         */
        public static final int MSG_WHAT_RESPONSE_DELETE = 3;

        //********** 方法定义 *************************************************************************//
        public MyFragmentHandler(MessageFragment fragment)
        {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // The fragment is held only weakly, so once it has been collected, late responses are
            // dropped here.
            MessageFragment fragment = (MessageFragment) mWeakReference.get();
            if (null == fragment)
            {
                return;
            }

            switch (msg.what)
            {
            case HANDLER_CREAT: // 首次打开页面请求消息
            {
                // 关闭加载框
                fragment.dismissLoadingDialog();
                // msg.obj is the raw JSON text of the reply, which createAdapter parses.
                fragment.createAdapter((String) msg.obj);
            }
                break;
            case HANDLER_LISTVIEW_CLICK: // 点击ListView中的Item
            {
                MessageEntity msginfo = (MessageEntity) msg.obj;
                // Opens the order detail screen with the notice's business key as "id", a fixed
                // state of 0, and the user id taken from the arguments.
                Intent intent = new Intent(fragment.mContext, OrderDetailActivity.class);
                intent.putExtra("id", msginfo.getBusinessKey());
                intent.putExtra("state", 0);
                intent.putExtra("userId", fragment.mStrUserID);
                fragment.startActivity(intent);
            }
                break;
            case MSG_WHAT_RESPONSE_DELETE: // 删除数据
            {
                // 关闭加载框
                fragment.dismissLoadingDialog();
                // 弹出消息
                String strContent = (String) msg.obj;
                ToastUtility.getInstance(fragment.mContext, strContent).showShortToast();

                // Rebuilds the list of row positions from the keys of the still-current selection.
                Set<Map.Entry<Integer, String>> setIds = fragment.mAdapter.getSelectIds();
                Iterator<Map.Entry<Integer, String>> iterator = setIds.iterator();
                List<Integer> positions = new ArrayList<Integer>();
                while (iterator.hasNext())
                {
                    Map.Entry<Integer, String> entry = iterator.next();
                    positions.add(entry.getKey());
                }
                // 从后往前删除，避免位置偏移
                Collections.sort(positions, Collections.reverseOrder());
                for (int position : positions)
                {
                    fragment.mMessageList.remove(position);
                }
                // The trimmed list is pushed to the adapter without asking the server again, then
                // delete mode is closed.
                fragment.mAdapter.update(fragment.mMessageList);
                fragment.exitDeleteMode();
            }
                break;
            case LIST_PULL_DOWN_UPDATE: // 下拉刷新
            {
                fragment.listPullDownUpdate((String) msg.obj);
            }
                break;
            case LIST_PULL_UP_MORE: // 上拉加载更多
            {
                fragment.listPullUpMore((String) msg.obj);
            }
                break;
            // Both timeout codes only stop the pull indicator; the loading dialog is left as it
            // is.
            case HttpCode.MSG_WHAT_NETWORK_TIMEOUT_READ: // 请求失败或超时
            case HttpCode.MSG_WHAT_NETWORK_TIMEOUT_CONNECT:
            {
                // 关闭下拉刷新
                fragment.mPullRefreshListView.onRefreshComplete();
            }
                break;
            default:
                break;
            }
        }
    }

    // ************************************************************************************
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // This context is what the adapter, toasts, dialogs and detail intent all use, so it is
        // set here before those are created.
        mContext = context;
    }

}
