/*
 * Shows a static about screen whose only interaction is a back arrow. The view is looked up in
 * initView and its click listener is attached in initAction; a click closes the activity.
 */
package com.midalor.worker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.midalor.worker.R;
import com.midalor.worker.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {

    ImageView mIvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the views exist when initView looks them up.
        setContentView(R.layout.activity_about_us);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_about_us_back);
    }

    @Override
    protected void initData() {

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
}
