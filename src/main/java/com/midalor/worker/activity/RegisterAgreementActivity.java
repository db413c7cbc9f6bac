/*
 * Displays the registration agreement from the bundled asset register_agreement.html in a WebView,
 * with a back icon that closes the page.
 */
package com.midalor.worker.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;

public class RegisterAgreementActivity extends BaseActivity {
	private ImageView mIvBack			= null;
	private WebView mWvRegisterAgreement= null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_agreement);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		mWvRegisterAgreement			= (WebView) findViewById(R.id.wv_register_agreement);
		mIvBack							= (ImageView) findViewById(R.id.iv_agreement_back);
	}
	@Override
	protected void initData() {
		// Settings and clients are applied before loadUrl so that they take effect for this page
		// load.
		setWebViewProp();
		mWvRegisterAgreement.loadUrl("file:///android_asset/register_agreement.html"); 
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
	
	private void setWebViewProp(){
		mWvRegisterAgreement.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links followed in the page load inside this WebView instead of
		// being handed to another app.
		mWvRegisterAgreement.setWebViewClient(new WebViewClient());
		mWvRegisterAgreement.setWebChromeClient(new WebChromeClient());
	}

}
