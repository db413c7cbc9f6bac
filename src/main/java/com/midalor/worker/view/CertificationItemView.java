/*
 * Builds a certification row from a title, a value text and two radio groups, one laid out
 * horizontally and one vertically, configured from XML attributes. In edit mode the options array
 * becomes radio buttons in whichever group the orientation attribute picks. Checking a button
 * copies its text into the value text, which getValue returns. Read-only mode hides both groups
 * and the divider and shows only the value. A listener can also be attached that reports checks of
 * two fixed answer strings as true or false.
 */
package com.midalor.worker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.util.AppInfoUtility;

/**
 * 资格审核项视图
 */
public class CertificationItemView extends LinearLayout {

    /**
     * 上下文
     */
    private Context mContext = null;

    /**
     * 标题TV
     */
    private TextView mTvTitle = null;

    /**
     * 值TV
     */
    private TextView mTvValue = null;

    /**
     * 横向布局单选组RG
     */
    private RadioGroup mRgSelectHorizontal = null;

    /**
     * 中间线
     */
    private View mLineMiddle = null;

    /**
     * 纵向布局单选组RG
     */
    private RadioGroup mRgSelectVertical = null;

    /**
     * 单选操作监听器
     */
    public interface OnRadioOperationListener {

        /**
         * 单选组内单选按钮选中状态改变
         *
         * @param isChecked 是否选中
         */
        void onRadioCheckedChanged(boolean isChecked);


    }

    /**
     * 带参构造函数1
     */
    public CertificationItemView(Context context) {
        // This code-only constructor reads no attributes, so no radio buttons are added and
        // visibility stays as the layout defines it.
        super(context);
        mContext = context;
        initView();
    }

    /**
     * 带参构造函数2
     */
    public CertificationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        // Views must be looked up before initData, which writes into them.
        initData(attrs);
    }

    /**
     * 初始化视图
     */
    private void initView() {

        // 布局初始化
        LayoutInflater.from(mContext)
                .inflate(R.layout.view_certification_item, this);
        mTvTitle = (TextView) findViewById(R.id.tv_certification_item_text_title);
        mRgSelectHorizontal = (RadioGroup) findViewById(R.id.rg_certification_item_select_horizontal);
        mTvValue = (TextView) findViewById(R.id.tv_certification_item_text_value);
        mLineMiddle = findViewById(R.id.line_certification_item_middle);
        mRgSelectVertical = (RadioGroup) findViewById(R.id.rg_certification_item_select_vertical);
    }

    /**
     * 初始化视图内数据
     */
    private void initData(AttributeSet attrs) {

        // 获得自定义属性集合
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
                R.styleable.CertificationItemView);

        // 获得标题
        String title = typedArray.getString(R.styleable.CertificationItemView_title);
        mTvTitle.setText(title);

        // 获得只读显示属性
        boolean isReadOnly = typedArray.getBoolean(R.styleable.CertificationItemView_readOnly, false);
        // Read-only mode skips option building altogether, so the options and orientation
        // attributes are ignored.
        if (isReadOnly) {
            setReadOnlyMode();

        } else {

            // 获取单选组选项资源ID
            int arrResId = typedArray.getResourceId(R.styleable.CertificationItemView_options, 0);
            String[] arrText = null;
            // Without an options resource the array stays null and the group gets no buttons, but
            // it still receives its listener.
            if (arrResId != 0) {
                arrText = getResources().getStringArray(arrResId);
            }

            // 获取单选组布局方向
            int orientation = typedArray.getInt(R.styleable.CertificationItemView_orientation,
                    0);

            // 根据不同布局方向调用不同的初始现实化成员方法，并设置单选组可见
            if (orientation == 1) {
                // Orientation 1 uses the vertical group and shows the divider. Any other value,
                // including the default 0, uses the horizontal group and leaves visibility as the
                // layout defines it.
                mRgSelectHorizontal.setVisibility(View.GONE);
                mLineMiddle.setVisibility(View.VISIBLE);
                mRgSelectVertical.setVisibility(View.VISIBLE);
                initRadioGroupButtons(mRgSelectVertical, arrText);
            } else {
                initRadioGroupButtons(mRgSelectHorizontal, arrText);
            }

        }

        // 回收容器
        typedArray.recycle();

    }

    /**
     * 单选组内单选按钮初始化
     *
     * @param radioGroup 单选组
     * @param arrText    选项文本数组
     */
    private void initRadioGroupButtons(RadioGroup radioGroup, String[] arrText) {

        // 单选组内单选按钮初始化
        if (arrText != null) {
            for (String text : arrText) {

                // 设置单选按钮布局参数
                RadioButton rb = new CustomRadioButton(mContext);
                float density = AppInfoUtility.getDisplayMetrics(mContext).density;
                // Button width is 60 dp, or 80 dp in the vertical group, converted to pixels by
                // the screen density; at density 2.0 that is 120 or 160 px. The height fills the
                // group.
                int width = 60;
                if (radioGroup.getId() == R.id.rg_certification_item_select_vertical) {
                    width = 80;
                }
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        (int) (width * density),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                rb.setLayoutParams(params);

                // 设置单选按钮文本
                rb.setText(text);

                // 单选按钮加入单选组
                radioGroup.addView(rb);

            }
        }

        // 单选组监听器
        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // 获取单选组中选中的单选按钮，并将其显示在值TV中
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                // The value text mirrors the checked button's label, so getValue returns the
                // chosen option's text.
                String strChecked = radioButton.getText().toString();
                mTvValue.setText(strChecked);
            }

        };

        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * 设置单选操作监听器
     */
    public void setOnRadioOperationListener(final OnRadioOperationListener onRadioOperationListener) {
        // This listener replaces the text-copying one set in initRadioGroupButtons, so it copies
        // the text itself as well. Labels other than the two fixed strings update the value
        // without calling back.
        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // 获取单选组中选中的单选按钮，并将其显示在值TV中
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                String strChecked = radioButton.getText().toString();
                mTvValue.setText(strChecked);
                if ("\u662f".equals(strChecked)) {
                    onRadioOperationListener.onRadioCheckedChanged(true);
                } else if ("\u5426".equals(strChecked)) {
                    onRadioOperationListener.onRadioCheckedChanged(false);
                }

            }

        };

        // 横向布局时，水平单选组显示，垂直单选组隐藏。纵向布局时，水平单选组隐藏，垂直单选组显示
        if (mRgSelectHorizontal.getVisibility() == View.VISIBLE) {
            // Only visible groups get the listener, so call this after XML setup. In read-only
            // mode both groups are hidden and nothing is attached.
            mRgSelectHorizontal.setOnCheckedChangeListener(onCheckedChangeListener);
        }
        if (mRgSelectVertical.getVisibility() == View.VISIBLE) {
            mRgSelectVertical.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }

    /**
     * 获取审核项值
     *
     * @return 审核项值
     */
    public String getValue() {
        // The value is trimmed, so a value made only of spaces reads as empty.
        return mTvValue.getText().toString().trim();
    }

    /**
     * 设置审核项值
     *
     * @param value 审核项值
     */
    public void setValue(String value) {
        mTvValue.setText(value);
    }

    /**
     * 设置只读模式
     */
    public void setReadOnlyMode() {
        mRgSelectHorizontal.setVisibility(View.GONE);
        mTvValue.setVisibility(View.VISIBLE);
        mLineMiddle.setVisibility(View.GONE);
        mRgSelectVertical.setVisibility(View.GONE);
    }

    /**
     * 设置值TV文本画笔颜色
     *
     * @param colorResId 颜色值
     */
    public void setValueTextColor(int colorResId) {
        // The argument goes straight to setTextColor, so it must be a color value, not a resource
        // ID.
        mTvValue.setTextColor(colorResId);
    }

}
