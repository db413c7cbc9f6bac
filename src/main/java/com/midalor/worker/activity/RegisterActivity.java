/*
 * Handles worker registration. initData loads the service provider list and the bank names,
 * initAction wires up the buttons, and the nested handler reacts to each server reply by its
 * message code. Requesting an SMS code checks only the phone number, and the 60-second countdown
 * starts when the reply arrives. Registering first runs checkFilledContent, then asks the server
 * to check the code; that reply triggers submit, and submit's own reply shows the server's text
 * and closes the page. On exit, the countdown start time and its running flag go back to the
 * caller, and a duration passed in through the value extra drives a second countdown on entry.
 */
package com.midalor.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.adapter.SpinnerBankAdapter;
import com.midalor.worker.adapter.SpinnerProviderAdapter;
import com.midalor.worker.base.BaseActivity;
import com.midalor.worker.http.HttpHelper;
import com.midalor.worker.util.RegexUtility;
import com.midalor.worker.util.ToastUtility;
import com.midalor.worker.util.UIOperationUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private ImageView mIvBack					 = null;
	private EditText mEtPhoneNumber				 = null;
	private EditText mEtCheckNumber				 = null;
	private Button mBtnGetCheckNumber			 = null;
	private Spinner mSpProvider					 = null;
	private SpinnerProviderAdapter mProviderAdapter	 = null;
	
	private EditText mEtPsw						 = null;
	private EditText mEtConfirmPsw				 = null;
	private Spinner mSpWithdrawBank				 = null;//开户银行
	/**
	 * Filled from the bank_name_arr resource. The bank spinner's adapter is built from the same
	 * array, so in submit the selected position indexes this array directly.
	 */
	private String[] mBankNames					 = null;
	private SpinnerBankAdapter mAdapter			 = null;
	
	private EditText mEtBanchBank				 = null;//开户银行支行
	private EditText mEtBankNumber				 = null;//银行账号
	private EditText mEtRealName				 = null;//真实姓名
	private EditText mEtId						 = null;//身份证号
	
	private CheckBox mCbAgree					 = null;//我已阅读用户协议
	private RelativeLayout mRlAgree				 = null;
	private TextView mTvAgreement				 = null;
	private Button mBtnRegister					 = null;
	
	private MyActivityHandler mHandler             = null;
	/**
	 * Result code used by both exit paths, the back icon and the system back key.
	 */
	public static final int RESULT_CODE_REGISTER_ACTIVITY = 0x65;
	
	/**
	 * Each request is tagged with one of these codes, and the handler's switch uses them to tell
	 * the replies apart.
	 */
	private static final int HANDLER_SUBMIT_CHECK = 3;
	private static final int MSG_WHAT_CHECK_CHECK_NUMBER 	= 0x6f;
	private static final int MSG_WHAT_GET_PROVIDER		  	= 0x79;
	private static final int MSG_WHAT_GET_MESSAGE		    = 0x83;
	
	/**
	 * A fresh 60-second countdown, started after a code is sent. mRestTimer instead runs for the
	 * time handed in by the caller.
	 */
	private CountDownTimer mTimer					= null;
	private CountDownTimer mRestTimer				= null;//接着上次剩余时间的倒计时
	/**
	 * Runs parallel to mProviderCodes: index i in both lists is the same provider, and in submit
	 * the provider spinner's position picks the code. With no providers, this list holds only a
	 * placeholder while the code list stays empty.
	 */
	private List<String> mProviderNames			    = new ArrayList<String>();
	private List<String> mProviderCodes			    = new ArrayList<String>();
	
	//验证码倒计时进行中flag标志为1,倒计时结束后flag恢复为0
	private int mFlagCheckNumber					= 0; 
	
	//点击获取验证码的时间值
	private long mCurrentTime						= 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		mIvBack					  	= (ImageView) findViewById(R.id.iv_register_back);
		mEtPhoneNumber		      	= (EditText) findViewById(R.id.et_register_phone_number);
		mEtCheckNumber			  	= (EditText) findViewById(R.id.et_register_check_number);
		mBtnGetCheckNumber		  	= (Button) findViewById(R.id.btn_register_get_check_number);
		mSpProvider					= (Spinner) findViewById(R.id.sp_register_provider);
		
		mEtPsw					  	= (EditText) findViewById(R.id.et_register_password);
		mEtConfirmPsw			  	= (EditText) findViewById(R.id.et_register_confirm_password);
		mSpWithdrawBank				= (Spinner) findViewById(R.id.sp_register_bank_name);
		
		mEtBanchBank				= (EditText) findViewById(R.id.et_register_banch_bank);
		mEtBankNumber				= (EditText) findViewById(R.id.et_register_bank_number);
		mEtRealName					= (EditText) findViewById(R.id.et_register_real_name);
		mEtId						= (EditText) findViewById(R.id.et_register_id);
		
		mCbAgree					= (CheckBox) findViewById(R.id.cb_register_agree);
		mRlAgree					= (RelativeLayout) findViewById(R.id.rl_register_select_checkbox);
		mTvAgreement			    = (TextView) findViewById(R.id.tv_register_agreement);
		mBtnRegister			    = (Button) findViewById(R.id.btn_register_register);
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void initData() {
		//Handler实例化
		mHandler				    = new MyActivityHandler(this);
		//CountDownTimer实例化
		mTimer					    = new CountDownTimer(60000, 1000){
			// Shows whole seconds left through integer division; for example, 42,700 ms remaining
			// reads as 42.
			@Override
			public void onTick(long millisUntilFinished) {
				//每秒回调一次
			    mBtnGetCheckNumber.setText(millisUntilFinished / 1000 + "秒后可重发");
			}
			@Override
			public void onFinish() {
			    //倒计时完成时回调
				mBtnGetCheckNumber.setBackgroundResource(R.drawable.draw_get_check_number_background_able);
				// Restores the enabled background, state and label together, so the button looks
				// and behaves as ready again.
				mBtnGetCheckNumber.setEnabled(true);
				mBtnGetCheckNumber.setText(getString(R.string.get_verificationcode));
				//标志可以重新请求短信验证码
				mFlagCheckNumber						= 0;
			}
		};
		//网络请求获取服务商列表
		HttpHelper.httpList("ServicesVendor", 0, "", mHandler, MSG_WHAT_GET_PROVIDER);
		// The loading dialog stays up until the provider reply is handled under
		// MSG_WHAT_GET_PROVIDER.
		showLoadingDialog();
		
		//设置开户银行
		mBankNames									= getResources().getStringArray(R.array.bank_name_arr);
		mAdapter									= new SpinnerBankAdapter(this, mBankNames);
		mSpWithdrawBank.setAdapter(mAdapter);
		
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void initAction() {
		Intent intent					  	= getIntent();
		// value is the remaining countdown time in milliseconds from the caller. Both extras
		// default to -1 when absent.
		long value						  	= intent.getLongExtra("value", -1);
		mCurrentTime					  	= intent.getLongExtra("currentTime", -1);
		//点击获取验证码之后
		if(value!=-11){
			// Runs the same tick and finish steps as mTimer, but only for the remaining value
			// milliseconds; for example, 25,000 ms keeps the button disabled for 25 more seconds.
			mRestTimer		  			= new CountDownTimer(value, 1000){  
				@Override
				public void onTick(long millisUntilFinished) {  
					//每秒回调一次
				    mBtnGetCheckNumber.setText(millisUntilFinished / 1000 + "秒后可重发");  
				}  
				@Override
				public void onFinish() {  
				    //倒计时完成时回调
					mBtnGetCheckNumber.setBackgroundResource(R.drawable.draw_get_check_number_background_able);
					mBtnGetCheckNumber.setEnabled(true);
					mBtnGetCheckNumber.setText(getString(R.string.get_verificationcode));
					//标志可以重新请求短信验证码
					mFlagCheckNumber = 0;
				}  
			};
			
			//按钮不能使用并显示还有多少秒可重发
			mBtnGetCheckNumber.setBackgroundResource(R.drawable.draw_get_check_number_background_enable);
			mBtnGetCheckNumber.setEnabled(false);
			// Marks the countdown as running, so the result intent reports it if the page is left
			// now.
			mFlagCheckNumber		  	= 1;
			//开始计时  
			mRestTimer.start();
		}
		
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Hands back when the last code was requested and whether its countdown is still
				// running; onBackPressed returns the same extras.
				intent.putExtra("startTime", mCurrentTime);
				intent.putExtra("flag", mFlagCheckNumber);
				setResult(RESULT_CODE_REGISTER_ACTIVITY,intent);
				finish();
			}
		});
		
		mTvAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,RegisterAgreementActivity.class);
				startActivity(intent);
			}
		});
		
		
		//当点击注册按钮后
		mBtnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//判断输入框的内容是否合法
				boolean result = checkFilledContent();
				// The code-check request is sent only once every field passes. submit runs later,
				// from the handler, after the server replies.
				if(result){
					//网络请求 获取验证结果
					Map<String ,String> params		= new HashMap<String, String>();
					params.put("key", mEtPhoneNumber.getText().toString().trim());
					params.put("mode", "checkcode");
					params.put("type", "RegisterCodes");
					params.put("code", mEtCheckNumber.getText().toString().trim());
					HttpHelper.httpGet("/SecurityService.ashx", params, mHandler, MSG_WHAT_CHECK_CHECK_NUMBER);
					// This loading dialog stays up through submit's request and is dismissed only
					// by the HANDLER_SUBMIT_CHECK reply.
					showLoadingDialog();
				}
			}
			
			
		});
		//当点击获取验证码按钮后
		mBtnGetCheckNumber.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				//先判断手机号是否符合规定，如果不符合提示不要重发，否则发送获取验证码的请求
				boolean isPhone = RegexUtility.match(mEtPhoneNumber.getText().toString().trim(), RegexUtility.getPhoneRegex());
				// Only the phone format is checked here; a bad number shows a toast and sends
				// nothing.
				if(!isPhone){
					ToastUtility.getInstance(RegisterActivity.this, R.string.regex_hint_phone).showShortToast();
				}else{
					//执行网络请求获取验证码
					Map<String ,String> params		= new HashMap<String, String>();
					params.put("key", mEtPhoneNumber.getText().toString().trim());
					params.put("mode", "postmsg");
					params.put("type", "RegisterCodes");
					// The button is disabled and the countdown started only when this request's
					// reply arrives, not on the tap itself.
					HttpHelper.httpGet("/SecurityService.ashx", params, mHandler, MSG_WHAT_GET_MESSAGE);
					showLoadingDialog();
				}
			}
		});
		
		// Lets a tap anywhere on the agreement row toggle the checkbox, not only a tap on the box
		// itself.
		mRlAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCbAgree.isChecked()){
					mCbAgree.setChecked(false);
				}else{
					mCbAgree.setChecked(true);
				}
			}
		});
	}
    
	/**
	 * 判断UI输入框的内容是否正确
	 * @return 正确返回true 错误返回false
	 */
	private boolean checkFilledContent(){
		// Checks the fields in a fixed order and returns false at the first failure, so later
		// fields are never checked while an earlier one is wrong. The order is phone, code,
		// provider availability, password, confirmation, password match, branch bank, bank number,
		// real name, ID number and agreement. The bank spinner is not checked. Field labels come
		// from string resources cut at the full-width colon; for example, a resource "Phone："
		// gives "Phone".
		boolean result										= false;
		boolean resultEmptyPhone							= UIOperationUtility.checkTextEmpty(this, mEtPhoneNumber, getString(R.string.customerPhone).split("：")[0]);
		boolean resultRegexPhone						= false;
		if(resultEmptyPhone){
			resultRegexPhone							= UIOperationUtility.checkTextRegex(this, mEtPhoneNumber, RegexUtility.getPhoneRegex(), getString(R.string.regex_hint_phone));
		}else{
			return result;
		}
		boolean resultEmptyCheckNumber					= false;
		boolean resultRegexCheckNumber					= false;
		
		if(resultRegexPhone){
			resultEmptyCheckNumber						= UIOperationUtility.checkTextEmpty(this, mEtCheckNumber, getString(R.string.verificationcode).split("：")[0]);
		}else{
			return result;
		}
		if(resultEmptyCheckNumber){
			resultRegexCheckNumber						= UIOperationUtility.checkTextRegex(this, mEtCheckNumber, RegexUtility.getCheckNoRegex(), getString(R.string.regex_hint_check_number));
		}else{
			return result;
		}
		boolean resultEmptyPsw							= false;
		boolean resultRegexPsw							= false;
		//没有可选的服务商时不能注册
		if(resultRegexCheckNumber && mProviderCodes.isEmpty()){
			// submit picks the provider code from mProviderCodes by spinner position, so with an
			// empty list there would be no code to send.
			ToastUtility.getInstance(this, R.string.no_provider).showLongToast();
			return result;
		}
		if(resultRegexCheckNumber){
			resultEmptyPsw								= UIOperationUtility.checkTextEmpty(this, mEtPsw, getString(R.string.password).split("：")[0]);
		}else{
			return result;
		}
		
		if(resultEmptyPsw){
			resultRegexPsw								= UIOperationUtility.checkTextRegex(this, mEtPsw, RegexUtility.getPswRegex(), getString(R.string.regex_hint_password));
		}else{
			return result;
		}
		
		boolean resultEmptyConfirmPsw					= false;
		boolean resultRegexConfirmPsw					= false;
		
		if(resultRegexPsw){
			resultEmptyConfirmPsw						= UIOperationUtility.checkTextEmpty(this, mEtConfirmPsw, getString(R.string.check_password).split("：")[0]);
		}else{
			return result;
		}
		if(resultEmptyConfirmPsw){
			// The confirmation must also match the password pattern before the two are compared.
			resultRegexConfirmPsw						= UIOperationUtility.checkTextRegex(this, mEtConfirmPsw, RegexUtility.getPswRegex(), getString(R.string.regex_hint_password));
		}else{
			return result;
		}
		if(resultRegexConfirmPsw){
			String psw									= mEtPsw.getText().toString().trim();
			String confirmPsw							= mEtConfirmPsw.getText().toString().trim();
			// On a mismatch the confirmation is cleared and focus goes back to the password field
			// for re-entry.
			if(!psw.equals(confirmPsw)){
				ToastUtility.getInstance(this, R.string.toast_psw_not_same).showLongToast();
				mEtConfirmPsw.setText("");
				mEtPsw.requestFocus();
				return result;
			}
		}else{
			return result;
		}
		
		
		/**银行及身份信息检测**/
		boolean resultEmptyBranchBank					= false;
		boolean resultEmptyBankNumber					= false;
		boolean resultRegexBankNumber					= false;
		boolean resultEmptyRealName						= false;
		boolean resultEmptyId							= false;
		boolean resultRegexId							= false;
		
		//只有PasswordEditText都满足条件后，其他的条件才会被判断
		if(resultRegexConfirmPsw){
			resultEmptyBranchBank						= UIOperationUtility.checkTextEmpty(this, mEtBanchBank, getString(R.string.banch_bank).split("：")[0]);
		}else{
			return result;
		}
		
		//如果BranchBank符合条件则判断CardNumber
		if(resultEmptyBranchBank){
			resultEmptyBankNumber						= UIOperationUtility.checkTextEmpty(this, mEtBankNumber, getString(R.string.present_account).split("：")[0]);
		}else{
			return result;
		}
		
		if(resultEmptyBankNumber){
			resultRegexBankNumber						= UIOperationUtility.checkTextRegex(this, mEtBankNumber, RegexUtility.getCardNumberRegex(), getString(R.string.regex_hint_bank_number));
		}else{
			return result;
		}
		
		if(resultRegexBankNumber){
			resultEmptyRealName							= UIOperationUtility.checkTextEmpty(this, mEtRealName, getString(R.string.real_name).split("：")[0]);
		}else{
			return result;
		}
		
		if(resultEmptyRealName){
			resultEmptyId								= UIOperationUtility.checkTextEmpty(this, mEtId, getString(R.string.idcard).split("：")[0]);
		}else{
			return result;
		}
		
		if(resultEmptyId){
			resultRegexId								= UIOperationUtility.checkTextRegex(this, mEtId, RegexUtility.getIDNumberRegex(), getString(R.string.regex_hint_card_id));
		}else{
			return result;
		}
		if(resultRegexId){
			// The agreement box is checked last, only after every text field has passed.
			if(!mCbAgree.isChecked()){
				ToastUtility.getInstance(this, R.string.toast_empty_agree_agreement).showLongToast();
				return result;
			}
		}else{
			return result;
		}
		
		// Reached only when every check above has passed.
		return true;
	}
	
	
	
	/**
     * 验证码校验通过后提交用户注册信息
     */
    private void submit(){
    	//获取所有提交内容
    	String psw									= mEtPsw.getText().toString().trim();
    	String phoneNumber							= mEtPhoneNumber.getText().toString().trim();
    	// The spinner position indexes the parallel code list; checkFilledContent has already made
    	// sure that list is not empty.
    	String provider								= mProviderCodes.get(mSpProvider.getSelectedItemPosition());
    	String bank									= mBankNames[mSpWithdrawBank.getSelectedItemPosition()];
    	//将银行名称转换为银行代码
    	bank										= UIOperationUtility.getBankCode(bank);
    	String banchBank							= mEtBanchBank.getText().toString().trim();
    	String cardNumber							= mEtBankNumber.getText().toString().trim();
    	String realname								= mEtRealName.getText().toString().trim();
    	String id									= mEtId.getText().toString().trim();
    	try {
			// Builds the registration body using the server's field names; every text value is
			// sent trimmed.
			JSONObject obj							= new JSONObject();
			obj.put("Phone", phoneNumber);
			obj.put("PassWord", psw);
			obj.put("DisplayName", realname);
			obj.put("Bank", bank);
			obj.put("DepositBank", banchBank);
			obj.put("BankNo", cardNumber);
			obj.put("CardNo", id);
			obj.put("OrganCode", provider);
			// The reply returns on mHandler as HANDLER_SUBMIT_CHECK.
			HttpHelper.httpPost("LoginInfo", "RegionOperation", obj.toString(), mHandler, HANDLER_SUBMIT_CHECK);
		} catch (JSONException e) {
			// On a JSONException no request is sent and only the stack trace is logged.
			e.printStackTrace();
		}
    }
    /**
     * 解析出注册页面的服务商列表
     * @param providers 服务商列表的JSON字符串
     */
    private void resolveProvider(String providers){
    	try {
			// Fills the provider lists from ServantList, each item giving Name and Code. With an
			// empty or missing list only a placeholder name is added and the spinner is disabled;
			// the code list stays empty.
			JSONObject mainObj								= new JSONObject(providers);
			JSONArray arr									= mainObj.optJSONArray("ServantList");
			if(arr==null || arr.length()==0){
				mProviderNames.add(getString(R.string.no_provider));
				mSpProvider.setEnabled(false);
			}else{
				for(int i=0;i<arr.length();i++){
					JSONObject item							= (JSONObject) arr.get(i);
					mProviderNames.add((String) item.opt("Name"));
					mProviderCodes.add((String) item.opt("Code"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * The onTick and onFinish callbacks of both timers write to mBtnGetCheckNumber, so the timers
     * are cancelled before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
    	//离开页面时停止倒计时
    	mTimer.cancel();
    	mRestTimer.cancel();
    	super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
    	// Sets the same result as the back icon, so either way of leaving reports the countdown
    	// state.
    	Intent intent = new Intent();
		intent.putExtra("startTime", mCurrentTime);
		intent.putExtra("flag", mFlagCheckNumber);
		setResult(RESULT_CODE_REGISTER_ACTIVITY,intent);
		super.onBackPressed();
    }
	/**
	 * 自定义MyActivityHandler继承BaseActivityHandler
	 */
	private static class MyActivityHandler extends BaseActivityHandler{
		/**
		 * Reaches the activity through the base handler's weak reference; handleMessage does
		 * nothing once that reference has been cleared.
		 */
		public MyActivityHandler(RegisterActivity activity) {
			super(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RegisterActivity activity = (RegisterActivity) mWeakReference.get();
			if(activity != null){
				switch (msg.what) {
				//校验短信验证码之后网络请求的结果回调
				case MSG_WHAT_CHECK_CHECK_NUMBER:
					// Reaching this case starts the registration post; msg.obj is not read here.
					activity.submit();
					break;
				//获取服务商列表之后网络请求的结果回调
				case MSG_WHAT_GET_PROVIDER:
					//取消对话框
					activity.dismissLoadingDialog();
					// resolveProvider fills the name list before the adapter is built from it, so
					// the spinner shows either the providers or the single placeholder.
					activity.resolveProvider((String)msg.obj);
					
					activity.mProviderAdapter							= new SpinnerProviderAdapter(activity, activity.mProviderNames);
					activity.mSpProvider.setAdapter(activity.mProviderAdapter);
					break;
				//提交注册信息之后网络请求的结果回调
				case HANDLER_SUBMIT_CHECK:
					//取消对话框
					activity.dismissLoadingDialog();
					//提示结果并关闭注册页面
					ToastUtility.getInstance(activity, (String) msg.obj).showShortToast();
					// The server's reply text in msg.obj is shown as a toast, then the page closes
					// without setting a result.
					activity.finish();
					break;
				//获取短信验证码之后网络请求的结果回调
				case MSG_WHAT_GET_MESSAGE:
					//取消对话框
					activity.dismissLoadingDialog();
					
					// Keeps the button disabled until the countdown's onFinish enables it again.
					activity.mBtnGetCheckNumber.setBackgroundResource(R.drawable.draw_get_check_number_background_enable);
					activity.mBtnGetCheckNumber.setEnabled(false);
					// The flag and mCurrentTime record that a countdown began at the moment of
					// this reply; the result intent reports them as flag and startTime.
					activity.mFlagCheckNumber = 1;
					//拿到当前的系统时间
					activity.mCurrentTime		  	= System.currentTimeMillis();
					//开始倒计时
					activity.mTimer.start();
					break;
				default:
					break;
				}
			}
		}
	}
}
