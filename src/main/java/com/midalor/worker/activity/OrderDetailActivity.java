/*
 * Shows one work order loaded from the server by the id passed in the starting Intent, and offers
 * actions that depend on the order's status and type. Each resume sends a GET whose reply reaches
 * MyActivityHandler, which calls fillViews to parse the JSON, choose the visible button group and
 * decide where the check and preview buttons lead. Buttons send a confirm POST, open child screens
 * for a result, or start a location fix whose listener posts a check-in. Ids returned by child
 * screens are kept in fields and handed back to the caller, with the list position, when the
 * screen is left by back.
 */
package com.midalor.worker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.midalor.worker.R;
import com.midalor.worker.adapter.OrderDetailItemAdapter;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.base.BaseApplication;
import com.midalor.worker.entity.OrderDetailBaseInfoEntity;
import com.midalor.worker.entity.OrderDetailItemEntity;
import com.midalor.worker.http.HttpCode;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.http.HttpResolveUtility;
import com.midalor.worker.location.LocationService;
import com.midalor.worker.util.TextUtility;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.view.OnClick;
import com.midalor.worker.view.ViewRes;
import com.midalor.worker.view.ViewUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * Detail screen for a single work order; its own onClick covers the back icon and the confirm,
 * second-apply, replenish and sign buttons, while btn_check and btn_seeCheck get separate
 * listeners from fillViews.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Result code set after the confirm POST replies, before the screen finishes.
	 */
	public static final int ACTIVITY_CODE_RESULT_ORDER_CONFIRM = 11;
	/**
	 * Result code used by both back paths, carrying the position and any ids returned by child
	 * screens.
	 */
	public static final int RESULT_CODE_ORDER_FRAGMENT = 31;

	public static final int FOR_RESULT_REQUEST_CODE_CHECK = 21;  //修复验收包和测量验收包
	public static final int REQUEST_CODE_TWICE_APPLY = 41;  //二次申请
	public static final int REQUEST_CODE_REPLENISH = 51;  //订单补充

	@OnClick
	@ViewRes(R.id.iv_back)
	private ImageView iv_back;//返回按钮

	@ViewRes(R.id.tv_orderId)//订单编号
	private TextView tv_orderId;

	@ViewRes(R.id.order_connectuser)//联系人
	private TextView order_connectuser;

	@ViewRes(R.id.order_connectphone)//联系人手机
	private TextView order_connectphone;

	@ViewRes(R.id.tv_order_detail_commission_lable)
	private TextView tv_yongjin_lable; // 佣金标题

	@ViewRes(R.id.tv_yongjin)//佣金
	private TextView tv_yongjin;

	@ViewRes(R.id.tv_order_addr)//订单地址
	private TextView tv_order_addr;

	@ViewRes(R.id.tv_orderdetail_starttime)//接单时间
	private TextView tv_orderdetail_starttime;

	@ViewRes(R.id.tv_orderdetail_completetime)//完工截至时间
	private TextView tv_orderdetail_completetime;

	/**
	 * Read from the "evaluate" extra with -1 as default; any value outside 1 to 5 hides the rating
	 * row in fillViews.
	 */
	private int evaluate; // 用户评价 (1星，2星，3星，4星，5星）

	@ViewRes(R.id.ll_order_detail_button_group_confirm)
	private LinearLayout mLlConfirmButtonGroup;

	@ViewRes(R.id.ll_order_detail_button_group_doing)
	private LinearLayout mLlDoingButtonGroup;

	@ViewRes(R.id.ll_order_detail_button_group_done)
	private LinearLayout mLlDoneButtonGroup;

	@ViewRes(R.id.lv_order_detail_items)
	private ListView mLvOrderDetailItems;//ListView

	@ViewRes(R.id.ll_evaluate)
	private View ll_evaluate;

	@ViewRes(R.id.iv_evaluate)
	private ImageView iv_evaluate;

	@OnClick
	@ViewRes(R.id.btn_sure)//接受订单
	private Button btn_sure;

	@OnClick
	@ViewRes(R.id.btn_twiceApply)//重复申请
	private Button btn_twiceApply;

	@OnClick
	@ViewRes(R.id.btn_replenishment)//订单补充
	private Button btn_replenishment;

	@OnClick
	@ViewRes(R.id.btn_sign)//到岗签到
	private Button btn_sign;

	@OnClick
	@ViewRes(R.id.btn_check)//确认修复/修改验收包
	private Button btn_check;

	@OnClick
	@ViewRes(R.id.btn_seeCheck)
	private Button btn_seeCheck;

	/**
	 * Order id from the "id" extra; when it is null or empty, onPostResume sends no request and
	 * the screen stays unfilled.
	 */
	private String id;
	/**
	 * Work order id captured when sign is pressed, so the later check-in POST uses the order shown
	 * at that moment.
	 */
	private String lastworkid = "";
	/**
	 * Filled from the "reportId" extra of the check screen's result and returned to the caller on
	 * back; empty if that screen never returned data.
	 */
	private String mReceivingReportId = "";     //详情确认尺寸验收包返回的验收包id
	private String mDuplWorkOrderID = "";
	private String mReplenishID = "";    //订单补充返回的id
	/**
	 * Created in initData and used as the reply target for every HTTP call made here.
	 */
	private MyActivityHandler mHandler = null;
	private static final int HANDLER_GET_ORDER_DETAIL = 0X01;
	private static final int MAG_WHAT_CONFIRM = 0X03;
	/**
	 * Stays null until sign is first pressed; onDestroy uses that null to tell whether a location
	 * request was ever started.
	 */
	private LocationService locationService;

	private OrderDetailBaseInfoEntity mOrderDetailBaseInfoEntity = null;//订单基本信息
	private String mStrUserId = "";//用户Id
	/**
	 * Taken from the "position" extra, -1 if absent, and passed back unchanged so the caller can
	 * find the list item it opened.
	 */
	private int mPosition = -1;//跳转前的item位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_detail);
		super.onCreate(savedInstanceState);
		Intent it = getIntent();

		// Without an Intent every field keeps its initial value, so id stays null and no order is
		// fetched.
		if (it != null) {
			id = it.getStringExtra("id");
			evaluate = it.getIntExtra("evaluate", -1);
			mStrUserId = it.getStringExtra("userId");
			mPosition = it.getIntExtra("position", -1);
		}
	}

	@Override
	protected void initView() {
		ViewUtil.initView(this);
		ViewUtil.setOnclickListener(this, this);
	}

	@Override
	protected void initData() {
		mHandler = new MyActivityHandler(this);
	}

	@Override
	protected void initAction() {

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs on each resume, so the order is reloaded after returning from any child screen and
		// the views are filled again from fresh data.
		if (TextUtility.isNotEmpty(id)) {
			HttpHelper.httpGet("WorkOrder", id, mHandler,
					HANDLER_GET_ORDER_DETAIL);
			showLoadingDialog();
		}
	}

	/**
	 * 解析订单详情并填充界面
	 */
	private void fillViews(String data) {
		// Each reply replaces the previous entity, and every click listener reads this field when
		// clicked, so they act on the latest loaded order.
		mOrderDetailBaseInfoEntity = HttpResolveUtility.getGsonInstance()
				.fromJson(data, OrderDetailBaseInfoEntity.class);

		if (mOrderDetailBaseInfoEntity != null) {
			int orderStatue = mOrderDetailBaseInfoEntity.getStatue();
			int orderType = mOrderDetailBaseInfoEntity.getOrderType();
			String receivingReportId = mOrderDetailBaseInfoEntity.getReceivingReportID();
			// A null or empty report id means no acceptance report exists yet; the same test later
			// decides whether the sign button is shown.
			if (receivingReportId == null || "".equals(receivingReportId)) {
				btn_check.setText(getString(R.string.check));
			} else {
				btn_check.setText(getString(R.string.update));
			}

			tv_orderId.setText(mOrderDetailBaseInfoEntity.getCode());
			order_connectuser.setText(mOrderDetailBaseInfoEntity.getCustomerName());
			order_connectphone.setText(mOrderDetailBaseInfoEntity.getCustomerPhone());
			// Status 330003 shows the real commission label; every other status shows the
			// predicted one.
			if (orderStatue == 330003) {
				tv_yongjin_lable.setText(getString(R.string.real_commission));
			}
			else {
				tv_yongjin_lable.setText(getString(R.string.predict_commission));
			}
			tv_yongjin.setText(String
					.valueOf(mOrderDetailBaseInfoEntity.getTotalAmountCommission()));
			tv_order_addr.setText(mOrderDetailBaseInfoEntity.getCustomerAdress());
			// Keeps only the text before the first space, so a value of the form "A B" shows just
			// "A".
			tv_orderdetail_starttime.setText(mOrderDetailBaseInfoEntity
					.getAdmissionTime().split(" ")[0]);
			tv_orderdetail_completetime.setText(mOrderDetailBaseInfoEntity
					.getFinishedDate().split(" ")[0]);
			switch (evaluate) {
			case 1:
				iv_evaluate.setImageResource(R.drawable.rating_star_1);
				break;
			case 2:
				iv_evaluate.setImageResource(R.drawable.rating_star_2);
				break;
			case 3:
				iv_evaluate.setImageResource(R.drawable.rating_star_3);
				break;
			case 4:
				iv_evaluate.setImageResource(R.drawable.rating_star_4);
				break;
			case 5:
				iv_evaluate.setImageResource(R.drawable.rating_star_5);
				break;
			default:
				ll_evaluate.setVisibility(View.GONE);
				break;
			}

			List<OrderDetailItemEntity> list = mOrderDetailBaseInfoEntity.getItemList();
			// The adapter receives the status so each item row can be drawn for the order's
			// current state.
			OrderDetailItemAdapter adapter = new OrderDetailItemAdapter(this, list, orderStatue);
			mLvOrderDetailItems.setAdapter(adapter);
			// The test is an exact, case-sensitive match on "True"; a matching order hides the
			// whole button area and skips the status switch below.
			if(mOrderDetailBaseInfoEntity.getIsEditBack().equals("True")){//判断是不是改单返修单
				findViewById(R.id.rl_order_detail_button_group).setVisibility(View.GONE);
				((TextView)findViewById(R.id.tv_order_detail_change)).setVisibility(View.VISIBLE);
			}else {
				// Statuses not listed here leave the button groups as the layout defines them.
				switch (orderStatue) {
					case 330001:// 待确认
						mLlConfirmButtonGroup.setVisibility(View.VISIBLE);
						mLlDoingButtonGroup.setVisibility(View.GONE);
						mLlDoneButtonGroup.setVisibility(View.GONE);
						break;
					case 330002:// 进行中
						// Any order type other than the two cases leaves the in-progress buttons
						// unchanged.
						switch (orderType) {
							case 290001: // 修复单
								mLlConfirmButtonGroup.setVisibility(View.GONE);
								mLlDoingButtonGroup.setVisibility(View.VISIBLE);
								mLlDoneButtonGroup.setVisibility(View.GONE);
								btn_replenishment.setVisibility(View.VISIBLE);
								// Sign-in is offered only while no acceptance report exists; once
								// one is saved the button is hidden.
								if (receivingReportId == null || "".equals(receivingReportId)) {
									btn_sign.setVisibility(View.VISIBLE);
								} else {
									btn_sign.setVisibility(View.GONE);
								}
								// This listener replaces the activity as btn_check's listener,
								// which is why onClick has no case for it.
								btn_check.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(OrderDetailActivity.this,
												FixCertificationFillActivity.class);
										intent.putExtra("receivingReportId",
												mOrderDetailBaseInfoEntity.getReceivingReportID());
										intent.putExtra("address", mOrderDetailBaseInfoEntity
												.getCustomerAdress());
										intent.putExtra("username", mOrderDetailBaseInfoEntity
												.getCustomerName());
										intent.putExtra("customerPhone", mOrderDetailBaseInfoEntity
												.getCustomerPhone());
										intent.putExtra("workid",
												mOrderDetailBaseInfoEntity.getWorkOrderID());
										intent.putExtra("userId", mStrUserId);
										// The report id this screen returns is read in
										// onActivityResult under the same request code.
										startActivityForResult(intent, FOR_RESULT_REQUEST_CODE_CHECK);
									}
								});
								break;
							case 290002: // 测量单
								mLlConfirmButtonGroup.setVisibility(View.GONE);
								mLlDoingButtonGroup.setVisibility(View.VISIBLE);
								mLlDoneButtonGroup.setVisibility(View.GONE);
								btn_replenishment.setVisibility(View.GONE);
								if (receivingReportId == null || "".equals(receivingReportId)) {
									btn_sign.setVisibility(View.VISIBLE);
								} else {
									btn_sign.setVisibility(View.GONE);
								}
								btn_check.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(OrderDetailActivity.this,
												MeasureCertificationFillActivity.class);
										intent.putExtra("receivingReportId",
												mOrderDetailBaseInfoEntity.getReceivingReportID());
										intent.putExtra("address", mOrderDetailBaseInfoEntity
												.getCustomerAdress());
										intent.putExtra("username", mOrderDetailBaseInfoEntity
												.getCustomerName());
										intent.putExtra("customerPhone", mOrderDetailBaseInfoEntity
												.getCustomerPhone());
										intent.putExtra("workid",
												mOrderDetailBaseInfoEntity.getWorkOrderID());
										intent.putExtra("userId", mStrUserId);
										startActivityForResult(intent, FOR_RESULT_REQUEST_CODE_CHECK);
									}
								});
								break;
						}
						break;
					case 330003:// 已完成
						mLlConfirmButtonGroup.setVisibility(View.GONE);
						mLlDoingButtonGroup.setVisibility(View.GONE);
						mLlDoneButtonGroup.setVisibility(View.VISIBLE);
						// Set on every fill of a finished order, so the preview uses the report id
						// and order type of the latest reply.
						btn_seeCheck.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("receivingReportId", mOrderDetailBaseInfoEntity.getReceivingReportID());
								intent.putExtra("address", mOrderDetailBaseInfoEntity.getCustomerAdress());
								intent.putExtra("username", mOrderDetailBaseInfoEntity.getCustomerName());
								intent.putExtra("customerPhone", mOrderDetailBaseInfoEntity.getCustomerPhone());
								intent.putExtra("workid", mOrderDetailBaseInfoEntity.getWorkOrderID());
								// The preview screen is chosen by order type, matching the fill
								// screens used while the order is in progress. Other types have no
								// preview screen, so nothing is opened.
								switch (mOrderDetailBaseInfoEntity.getOrderType()) {
									case 290001:
										intent.setClass(OrderDetailActivity.this, FixCertificationPreviewActivity.class);
										break;
									case 290002:
										intent.setClass(OrderDetailActivity.this, MeasureCertificationPreviewActivity.class);
										break;
									default:
										return;
								}
								startActivity(intent);
							}
						});
						break;
					case 330004:// 已取消
						// Cancelled and timed-out orders share one tip view and differ only in its
						// text.
						findViewById(R.id.rl_order_detail_button_group).setVisibility(View.GONE);
						TextView tipTextCancel = (TextView) findViewById(R.id.tv_order_detail_tip_bad);
						tipTextCancel.setVisibility(View.VISIBLE);
						tipTextCancel.setText(R.string.oder_detail_tip_cancel);
						break;
					case 330005: // 定时关闭
						findViewById(R.id.rl_order_detail_button_group).setVisibility(View.GONE);
						TextView tipTextClose = (TextView) findViewById(R.id.tv_order_detail_tip_bad);
						tipTextClose.setVisibility(View.VISIBLE);
						tipTextClose.setText(R.string.oder_detail_tip_close);
						break;
				}
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Builds the same result as onBackPressed, so the icon and the system back key report
			// identical data.
			Intent intent = new Intent();
			intent.putExtra("position", mPosition);
			intent.putExtra("receivingReportId",mReceivingReportId);
			intent.putExtra("duplWorkOrderID", mDuplWorkOrderID);
			intent.putExtra("replenishId", mReplenishID);
			setResult(RESULT_CODE_ORDER_FRAGMENT, intent);
			finish();
			break;
		case R.id.btn_sure:
			// Needs fillViews to have stored the entity; the body is built by string concatenation
			// and the reply arrives as MAG_WHAT_CONFIRM.
			HttpHelper.httpPost("WorkOrder","ConfirmWorkOrderOperation","{'WorkOrderID':'"+mOrderDetailBaseInfoEntity.getWorkOrderID()+"'}",mHandler,MAG_WHAT_CONFIRM);
			showLoadingDialog();
			break;
		case R.id.btn_twiceApply:
			Intent intentApply = new Intent(this, TwiceApplyActivity.class);
			// The same work order id is sent under both "orderId" and "id".
			intentApply.putExtra("orderId", mOrderDetailBaseInfoEntity.getWorkOrderID());
			intentApply.putExtra("id", mOrderDetailBaseInfoEntity.getWorkOrderID());
			intentApply.putExtra("duplOrderId", mOrderDetailBaseInfoEntity.getDuplWorkOrderID());
			// The second-apply screen's "duplOrderId" result is kept in mDuplWorkOrderID.
			startActivityForResult(intentApply, REQUEST_CODE_TWICE_APPLY);
			break;
		case R.id.btn_replenishment:
			Intent intentReplenish = new Intent(this, ReplenishActivity.class);
			intentReplenish.putExtra("workid", mOrderDetailBaseInfoEntity.getWorkOrderID());
			intentReplenish.putExtra("replenishId", mOrderDetailBaseInfoEntity.getReplenishID());
			// The replenish screen's "replenishId" result is kept in mReplenishID.
			startActivityForResult(intentReplenish, REQUEST_CODE_REPLENISH);
			break;
		case R.id.btn_sign:
			// Saved before the location request starts, because the check-in POST is sent later
			// from the location callback.
			lastworkid = mOrderDetailBaseInfoEntity.getWorkOrderID();
			locationService = ((BaseApplication) getApplication()).locationService;
			// The listener is registered on each press and removed in onStopLocation after the
			// first callback, or in onDestroy if the screen is left before it.
			locationService.registerListener(mListener);
			// Options are reset to the default before each start, then the hint toast tells the
			// user a fix is in progress.
			locationService.setLocationOption(locationService.getDefaultLocationClientOption());
			locationService.start();
			ToastUtility.getInstance(this, R.string.location_hint).showShortToast();
			break;
		}
	}

	/**
	 * 停止定位监听
	 */
	private void onStopLocation() {
		// This is reached from the location listener, which is registered after locationService
		// is assigned, or from onDestroy once it is assigned, so the field is set by this point.
		locationService.unregisterListener(mListener);
		locationService.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A sign-in still waiting for its location stops with the screen.
		if (locationService != null) {
			onStopLocation();
		}
	}

	/**
	 * A single listener instance is reused so the same object can be registered and later
	 * unregistered.
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// 161 (network) and 61 (satellite) lead to the confirm dialog, 66 and 62 get their
				// own hints, and any other code shows a generic failure toast.
				if (location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeGpsLocation) {// 定位成功，确认后签到
					// The dialog shows the resolved address; only the positive button sends the
					// check-in, and its reply is delivered with the business-result message code.
					new AlertDialog.Builder(OrderDetailActivity.this)
							.setTitle("系统提示")
							.setMessage("只能在服务当天签到，签到后不可重复签到。请确保在实际安装地址1公里内进行有效签到。当前位置：" + location.getAddrStr())
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											// Latitude is sent as X and longitude as Y. The address is quoted
											// as JSON, so a quote in it or a missing one keeps the body whole.
											HttpHelper.httpPost("WorkOrder","CheckInsOperation","{'WorkOrderID':'"+lastworkid+"','ServantID':'"+getSavedUserId()+"'," +
													"'X':'"+location.getLatitude()+"','Y':'"+location.getLongitude()+"','Location':"+JSONObject.quote(location.getAddrStr())+"}",mHandler,HttpCode.MSG_WHAT_BUSINESS_RESULT);
											showLoadingDialog();
										}
									}).setNegativeButton("返回", new DialogInterface.OnClickListener() {

								// Pressing return just closes the dialog; no request is sent.
								@Override
								public void onClick(DialogInterface dialog,int which) {

								}
							}).show();

				} else if (location.getLocType() == 66) {
					ToastUtility.getInstance(OrderDetailActivity.this, R.string.location_no_network_hint).showLongToast();
				} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
					ToastUtility.getInstance(OrderDetailActivity.this, R.string.location_no_right_hint).showLongToast();
				} else {
					ToastUtility.getInstance(OrderDetailActivity.this, R.string.location_fail).showLongToast();
				}
			}
			// Runs after every callback, including a null location, so each sign press yields at
			// most one dialog or toast.
			onStopLocation();
		}
	};

	/**
	 * resultCode is not checked; any child result with a non-null Intent updates the stored ids,
	 * which are only reported back when this screen is left.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FOR_RESULT_REQUEST_CODE_CHECK) {// 返回数据
			if (null != intent) {
				mReceivingReportId = intent.getStringExtra("reportId");
				// A saved report switches the button label to update, otherwise it returns to
				// check.
				if (!"".equals(mReceivingReportId)) {
					btn_check.setText(getString(R.string.update));
				} else {
					btn_check.setText(getString(R.string.check));
				}
			}
		}
		if (requestCode == REQUEST_CODE_TWICE_APPLY) {
			if (null != intent) {
				mDuplWorkOrderID = intent.getStringExtra("duplOrderId");
			}
		}
		if (requestCode == REQUEST_CODE_REPLENISH) {
			if (null != intent) {
				mReplenishID = intent.getStringExtra("replenishId");
			}
		}
	}



	/**
	 * Always finishes with RESULT_CODE_ORDER_FRAGMENT, whether or not any child screen changed
	 * something.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("position", mPosition);
		intent.putExtra("receivingReportId",mReceivingReportId);
		intent.putExtra("duplWorkOrderID",mDuplWorkOrderID);
		intent.putExtra("replenishId",mReplenishID);
		setResult(RESULT_CODE_ORDER_FRAGMENT, intent);
		finish();
	}

	/**
	 * Holds the activity through a weak reference, so replies that arrive after the activity is
	 * gone are dropped instead of touching dead views.
	 */
	private static class MyActivityHandler extends BaseActivityHandler<OrderDetailActivity> {
		public MyActivityHandler(OrderDetailActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OrderDetailActivity activity = mWeakReference.get();
			if (activity != null) {
				String responseStr;
				switch (msg.what) {
				case HANDLER_GET_ORDER_DETAIL:
					responseStr = (String) msg.obj;
					// A reply shorter than three characters, such as an empty "{}" or "[]", is
					// treated as no order; the screen shows a toast and closes.
					if (responseStr.length() < 3) {
						ToastUtility
								.getInstance(
										activity,
										activity.getString(R.string.order_detail_no_data))
								.showShortToast();
						activity.finish();
					} else {
						activity.fillViews(responseStr);
					}
					// The loading dialog is dismissed on both paths, including right after finish.
					activity.dismissLoadingDialog();
					break;
				case MAG_WHAT_CONFIRM:
					// Shows the server's reply text and sets the confirm result regardless of its
					// content, then closes the screen so the caller can refresh.
					Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
					activity.setResult(ACTIVITY_CODE_RESULT_ORDER_CONFIRM);
					activity.finish();
					activity.dismissLoadingDialog();
					break;
				}
			}
		}
	}
}
