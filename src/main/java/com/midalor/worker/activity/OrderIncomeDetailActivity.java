/*
 * Shows the commission income detail of one order. initData reads the CommTotalID extra, requests
 * the CommissionTotal resource through HttpHelper and shows a loading dialog. The nested handler
 * receives the reply as a JSON string. It fills in the total amount, order code, customer name and
 * address, and turns the CommissionHistorys array into PayAndIncomeDetailEntity rows for the list
 * adapter. The handler reaches the activity through its base class's weak reference, so a reply
 * that arrives after the activity is gone is dropped.
 */
package com.midalor.worker.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.adapter.PayAndIncomeDetailAdapter;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.entity.PayAndIncomeDetailEntity;
import com.midalor.worker.http.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderIncomeDetailActivity extends BaseActivity {
	private ImageView mIvBack						= null;
	private ListView mLvDetail						= null;
	private TextView mTvTotalCommissionIncome		= null;
	/**
	 * Each parsed reply replaces this list instead of adding to it.
	 */
	private List<PayAndIncomeDetailEntity> mLists	= new ArrayList<PayAndIncomeDetailEntity>();
	
	private TextView mTvOrderId						= null;
	private TextView mTvCustomInfo					= null;
	private TextView mTvFixAddress					= null;
	
	/**
	 * Tags the reply to the CommissionTotal request so that handleMessage can tell it apart.
	 */
	public static final int MSG_WHAT_GET_PAY_INCOME_DETAIL	= 11;
	
	private OrderIncomeDetailActivityHandler mHandler		= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_income_detail);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		mIvBack 						  = (ImageView) findViewById(R.id.iv_my_withdraw_back);
		mLvDetail						  = (ListView) findViewById(R.id.lv_order_income_detail);
		mTvTotalCommissionIncome		  = (TextView) findViewById(R.id.tv_order_income_detail_total_commission_income);
		mTvOrderId						  = (TextView) findViewById(R.id.tv_order_income_detail_order_id);
		mTvCustomInfo					  = (TextView) findViewById(R.id.tv_order_income_detail_custom_info);
		mTvFixAddress					  = (TextView) findViewById(R.id.tv_order_income_detail_fix_address);
	}
	@Override
	protected void initData() {
		String commTotalID				  = getIntent().getStringExtra("CommTotalID");
		mHandler						  = new OrderIncomeDetailActivityHandler(this);
		// The reply comes back on mHandler with its what field set to
		// MSG_WHAT_GET_PAY_INCOME_DETAIL.
		HttpHelper.httpGet("CommissionTotal", commTotalID, mHandler, MSG_WHAT_GET_PAY_INCOME_DETAIL);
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
	}
	private static class OrderIncomeDetailActivityHandler extends BaseActivityHandler{
		public OrderIncomeDetailActivityHandler(BaseActivity activity) {
			super(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OrderIncomeDetailActivity activity = (OrderIncomeDetailActivity) mWeakReference.get();
			if(activity != null){
				switch (msg.what) {
				case MSG_WHAT_GET_PAY_INCOME_DETAIL:
					// The dialog is dismissed before parsing, so it closes even when the JSON
					// fails to parse.
					activity.dismissLoadingDialog();
					try {
						String strObj				  = (String) msg.obj;
						// getString and getJSONArray throw on a missing key, which skips every
						// later assignment in this block; views set before the failure keep their
						// new text.
						JSONObject jsonObject		  = new JSONObject(strObj);
						activity.mTvTotalCommissionIncome.setText(jsonObject.getString("TotalAmount"));	
						JSONArray jsonArrayDetail	  = jsonObject.getJSONArray("CommissionHistorys");
						activity.mLists				  = resolveData(jsonArrayDetail);
						PayAndIncomeDetailAdapter adapter = new PayAndIncomeDetailAdapter(activity,activity.mLists);
						activity.mLvDetail.setAdapter(adapter);
						activity.mTvOrderId.setText(jsonObject.getString("ocode"));
						activity.mTvCustomInfo.setText(jsonObject.getString("cname"));
						activity.mTvFixAddress.setText(jsonObject.getString("caddress"));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
		
		/**
		 * Each element is parsed in its own try, so a malformed entry is logged and left out while
		 * the rest are kept. For example, three entries where the second lacks Amount give a
		 * two-item list. An empty array gives an empty list.
		 */
		private List<PayAndIncomeDetailEntity> resolveData(JSONArray jsonArrayDetail){
			List<PayAndIncomeDetailEntity> lists = new ArrayList<PayAndIncomeDetailEntity>();
			for(int i=0;i<jsonArrayDetail.length();i++){
				try {
					PayAndIncomeDetailEntity entity	   = new PayAndIncomeDetailEntity();
					JSONObject jsonObj				   = (JSONObject) jsonArrayDetail.get(i);
					entity.setDetailName(jsonObj.getString("OpReason"));
					entity.setDetailValue(jsonObj.getString("Amount"));
					lists.add(entity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return lists;
		}
	}
	
}
