/*
 * Creates a RadioButton in code with vertically centred text at 14sp; SP units make the size
 * follow the user's font scale.
 */
package com.midalor.worker.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * 资格审核项里的选项单选按钮
 * 由CertificationItemView按选项文本在代码中创建，宽度固定（60dp或80dp），所以字号比标题略小，文字垂直居中
 */
public class CustomRadioButton extends RadioButton {

    public CustomRadioButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }
}
