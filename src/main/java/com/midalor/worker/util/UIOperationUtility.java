/*
 * Moves form data between views and entity objects, and adds input checks, button styling and bank
 * lookups. Each view keeps its field code in its plain tag and its operation ID in the
 * key_tag_image_operation_id tag. Image views also keep the image URL in their content description
 * and the original path in their plain tag. setXxxByBundle fills a view from the NodeJsonEntity
 * stored in a Bundle under the view's code, and the getNodeJsonEntityFrom... methods read the same
 * three values back. Views filled from saved data become read-only or disabled.
 */
package com.midalor.worker.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.midalor.worker.R;
import com.midalor.worker.entity.FileJsonEntity;
import com.midalor.worker.entity.NodeJsonEntity;
import com.midalor.worker.view.CertificationItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.image.ImageDecoder;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class UIOperationUtility {

    /**
     * Returns true whenever the entity is non-null, even if the URL is empty and nothing is
     * loaded. An empty URL leaves the view's tags, content description and visibility unchanged.
     */
    public static boolean setImageByEntity(final ImageView imageView, FileJsonEntity entity){

        boolean result = false;

        if (entity != null) {

            String strUrl = entity.getResourceURL();

            if (!"".equals(strUrl)) {

                ImageOptions.Builder builder = new ImageOptions.Builder();
                builder.setSize(50, 50);
                builder.setImageScaleType(ImageView.ScaleType.FIT_XY);
                builder.setLoadingDrawableId(R.drawable.ic_pic_loading);

                x.image().bind(imageView, strUrl, builder.build(),new Callback.CommonCallback<Drawable>(){

                    @Override
                    public void onSuccess(Drawable result) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        // After a cancelled load, the same URL and options are bound again without
                        // a callback.
                        cex.printStackTrace();
                        x.image().bind(imageView,strUrl,builder.build());
                    }

                    @Override
                    public void onFinished() {

                    }
                });

                // getFileJsonEntityFromImageView and isImageSet read the URL back from here, and
                // getOriginalPaths reads the path from the plain tag.
                imageView.setContentDescription(strUrl);
                imageView.setTag(ImageUtility.getOriginalPath(strUrl));

                setWorkReceOperationID(imageView,entity.getReportResourceID());

                imageView.setVisibility(View.VISIBLE);
            }

            result = true;
        }

        return result;
    }

    public static void setRadioGroupByBundle(RadioGroup radioGroup,Bundle bundle){

        // The group's tag is the key of its NodeJsonEntity in the Bundle. A null or empty tag
        // leaves the group unchanged.
        String key = (String) radioGroup.getTag();

        if (key != null && !"".equals(key)) {

            NodeJsonEntity entity = bundle.getParcelable(key);

            if (entity != null) {

                setWorkReceOperationID(radioGroup,entity.getWorkReceOpeationID());

                String value = entity.getValue();

                if(!"".equals(value)){

                    // The button is found by a tag equal to the saved value, so some button in the
                    // group must carry that tag. Clearing first leaves only that button checked.
                    RadioButton radioButton = (RadioButton) radioGroup.findViewWithTag(value);
                    radioGroup.clearCheck();
                    radioButton.setChecked(true);
                }

            }
        }
    }

    public static void setCertificationItemViewByBundle(CertificationItemView view,Bundle bundle) {

        String key = (String) view.getTag();

        if (key != null && !"".equals(key)) {

            NodeJsonEntity entity = bundle.getParcelable(key);

            if (entity != null) {

                setWorkReceOperationID(view,entity.getWorkReceOpeationID());

                String value = entity.getValue();

                // The view becomes read-only only when a value was saved. With an empty value it
                // stays editable.
                if (!"".equals(value)) {

                    view.setValue(value);
                    view.setReadOnlyMode();

                }
            }
        }
    }

    public static void setTextViewByBundle(TextView view,Bundle bundle) {

        String key = (String) view.getTag();

        if (key != null && !"".equals(key)) {

            NodeJsonEntity entity = bundle.getParcelable(key);

            if (entity != null) {

                // The text is set and the view disabled even when the saved value is empty.
                view.setText(entity.getValue());
                view.setEnabled(false);

                setWorkReceOperationID(view,entity.getWorkReceOpeationID());
            }
        }
    }

    public static void setWorkReceOperationID(View view, String workReceOperationID) {
        // A keyed tag is used so the plain tag can keep holding the field code or the image path.
        view.setTag(R.id.key_tag_image_operation_id, workReceOperationID);
    }

    public static String getWorkReceOperationID(View view) {
        String workReceOperationID = (String) view.getTag(R.id.key_tag_image_operation_id);

        // An unset ID becomes "" so callers never get null.
        if (workReceOperationID == null) {
            workReceOperationID = "";
        }

        return workReceOperationID;
    }

    public static NodeJsonEntity getNodeJsonEntityFromTextView(TextView view){

        String code = (String) view.getTag();
        // Surrounding whitespace is dropped before the value is stored.
        String value = view.getText().toString().trim();
        String workReceOperationID = getWorkReceOperationID(view);

        return new NodeJsonEntity(code, value, workReceOperationID);
    }

    public static NodeJsonEntity getNodeJsonEntityFromCertificationItemView(CertificationItemView view){

        String code = (String) view.getTag();
        String value = view.getValue();
        String workReceOperationID = getWorkReceOperationID(view);

        return new NodeJsonEntity(code, value, workReceOperationID);
    }

    public static NodeJsonEntity getNodeJsonEntityFromRadioGroup(RadioGroup radioGroup){

        String code = (String)radioGroup.getTag();

        String value = "";

        int checkedViewId = radioGroup.getCheckedRadioButtonId();

        if(checkedViewId != -1){

            RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedViewId);
            // The value is the button's text, while setRadioGroupByBundle selects a button by its
            // tag. Saved data only selects the same button again when that button's tag equals its
            // text. If no button is checked, the value stays "".
            value = radioButton.getText().toString().trim();
        }

        String workReceOperationID = getWorkReceOperationID(radioGroup);

        return new NodeJsonEntity(code,value,workReceOperationID);
    }

    public static FileJsonEntity getFileJsonEntityFromImageView(ImageView imageView){

        FileJsonEntity fileJsonEntity = new FileJsonEntity();

        fileJsonEntity.setReportResourceID(getWorkReceOperationID(imageView));

        fileJsonEntity.setType(FileJsonEntity.FILE_TYPE_IMG);

        // This expects a content description, such as the URL set by setImageByEntity.
        fileJsonEntity.setResourceURL(imageView.getContentDescription().toString());

        return fileJsonEntity;
    }

    /**
     * No arguments give false. Otherwise the result is true only if every field passes
     * TextUtility.checkString, and the loop stops at the first field that fails.
     */
    public static boolean isContentCompleted(EditText... editTexts){

        boolean checkResult = false;

        if(editTexts != null && editTexts.length>0){

            checkResult = true;

            for (EditText editText: editTexts){

                if(!TextUtility.checkString(editText.getText().toString())){

                    checkResult = false;
                    break;
                }
            }
        }

        return checkResult;
    }

    /**
     * An image counts as set when its content description holds a non-empty URL. No arguments give
     * false.
     */
    public static boolean isImageSet(ImageView... imageViews){

        boolean checkResult = false;

        if(imageViews != null && imageViews.length>0){

            checkResult = true;

            for (ImageView imageView:imageViews) {

                if(imageView.getContentDescription() == null || "".equals(imageView.getContentDescription().toString())){

                    checkResult = false;
                    break;
                }

            }
        }

        return checkResult;
    }

    public static void setButtonUI(Context context, Button button,boolean isEnable){

        button.setEnabled(isEnable);

        // An enabled button gets selector text colors and a selector background, so it shows press
        // states. A disabled button gets one fixed color.
        if(isEnable){

            ColorStateList colorStateList = context.getResources().getColorStateList(R.color.selector_button_enable_text);

            button.setTextColor(colorStateList);

            button.setBackgroundResource(R.drawable.selector_button_enable);

        }else{

            button.setTextColor(context.getResources().getColor(R.color.btn_text_disabled));

            button.setBackgroundResource(R.drawable.draw_button_disable_text);
        }
    }

    /**
     * This is count divided by 10, rounded up. For example, 25 gives 2 + 1 = 3, 30 gives 3, and 0
     * gives 0.
     */
    public static int calculateIndex(int count){

        int index;

        if(count%10 != 0){

            index = count/10 + 1;

        }else{

            index = count/10;
        }

        return index;
    }

    public static void setCertificationItemViewValueColor(Context context,CertificationItemView civ){

        String value = civ.getValue();

        // "局部调整" and "不合格" each get their own color. Every other value, including empty, gets the
        // default color.
        if("局部调整".equals(value)){

            civ.setValueTextColor(context.getResources().getColor(R.color.gold_money));

        }else if("不合格".equals(value)){

            civ.setValueTextColor(context.getResources().getColor(R.color.list_blue));

        }else{

            civ.setValueTextColor(context.getResources().getColor(R.color.account_head_num));
        }
    }

    public static ArrayList<String> getOriginalPaths(ImageView... images){

        ArrayList<String> paths = new ArrayList<>();

        for (ImageView imageView:images){

            // isShown() requires this view and all its ancestors to be visible, so hidden images
            // add no path.
            if(imageView.isShown()){

                Object object = imageView.getTag();

                if(object != null && !"".equals(object)){

                    paths.add((String) object);
                }
            }
        }

        return paths;
    }

    public static void setCircleImage(ImageView imageView,String imagePath){

        // If the file cannot be decoded, decodeFile returns null and the image view stays
        // unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

        if (bitmap != null) {

            Bitmap bitmapCircle = ImageDecoder.cut2Circular(bitmap, true);

            imageView.setImageBitmap(bitmapCircle);
        }
    }

    public static Integer getBankIconRes(String bankName) {

        // The map is rebuilt on every call. A name not listed gives null, not a resource ID.
        Map<String, Integer> bankMap = new HashMap<String, Integer>();
        bankMap.put("中国工商银行", R.drawable.icon_bank_500001);
        bankMap.put("中国建设银行", R.drawable.icon_bank_500002);
        bankMap.put("中国银行", R.drawable.icon_bank_500003);
        bankMap.put("中国农业银行", R.drawable.icon_bank_500004);
        bankMap.put("中国邮政储蓄银行", R.drawable.icon_bank_500005);
        bankMap.put("交通银行", R.drawable.icon_bank_500006);
        bankMap.put("招商银行", R.drawable.icon_bank_500007);
        bankMap.put("中信银行", R.drawable.icon_bank_500008);
        bankMap.put("浦发银行", R.drawable.icon_bank_500009);
        bankMap.put("华夏银行", R.drawable.icon_bank_500010);
        bankMap.put("广发银行", R.drawable.icon_bank_500011);
        bankMap.put("中国民生银行", R.drawable.icon_bank_500012);
        bankMap.put("兴业银行", R.drawable.icon_bank_500013);
        bankMap.put("平安银行", R.drawable.icon_bank_500014);
        bankMap.put("北京银行", R.drawable.icon_bank_500015);
        bankMap.put("石家庄市商业银行", R.drawable.icon_bank_500016);
        bankMap.put("西安银行", R.drawable.icon_bank_500017);
        bankMap.put("徽商银行", R.drawable.icon_bank_500018);
        bankMap.put("江苏银行", R.drawable.icon_bank_500019);
        bankMap.put("深发展银行", R.drawable.icon_bank_500020);
        bankMap.put("青岛银行", R.drawable.icon_bank_500021);
        bankMap.put("恒丰银行", R.drawable.icon_bank_500023);
        bankMap.put("光大银行", R.drawable.icon_bank_500024);
        bankMap.put("汇丰银行", R.drawable.icon_bank_500025);
        bankMap.put("齐鲁银行", R.drawable.icon_bank_500026);
        bankMap.put("浙商银行", R.drawable.icon_bank_500027);
        bankMap.put("天津银行", R.drawable.icon_bank_500028);
        bankMap.put("上海银行", R.drawable.icon_bank_500029);

        return bankMap.get(bankName);
    }

    /**
     * This is a linear search over the code-to-name map. An unknown code returns "". The code must
     * be non-null, since equals is called on it.
     */
    public static String getBankName(String bankCode) {

        String result = "";

        Map<String, String> bankMap = getBankMap();

        Iterator<Map.Entry<String, String>> iterator = bankMap.entrySet().iterator();

        while (iterator.hasNext()) {

            Map.Entry<String, String> entry = iterator.next();

            if (bankCode.equals(entry.getKey())) {

                result = entry.getValue();
                break;
            }
        }

        return result;
    }

    /**
     * This is the reverse of getBankName and searches by value. Each name appears once in the map,
     * so at most one code matches. An unknown name returns "".
     */
    public static String getBankCode(String bankName) {

        String result = "";

        Map<String, String> bankMap = getBankMap();

        Iterator<Map.Entry<String, String>> iterator = bankMap.entrySet().iterator();

        while (iterator.hasNext()) {

            Map.Entry<String, String> entry = iterator.next();

            if (bankName.equals(entry.getValue())) {

                result = entry.getKey();
                break;
            }
        }

        return result;
    }

    /**
     * Codes run from 500001 to 500029 with 500022 absent. The icon map in getBankIconRes uses the
     * same names and code numbers.
     */
    private static Map<String, String> getBankMap() {

        Map<String, String> bankMap = new HashMap<String, String>();
        bankMap.put("500001", "中国工商银行");
        bankMap.put("500002", "中国建设银行");
        bankMap.put("500003", "中国银行");
        bankMap.put("500004", "中国农业银行");
        bankMap.put("500005", "中国邮政储蓄银行");
        bankMap.put("500006", "交通银行");
        bankMap.put("500007", "招商银行");
        bankMap.put("500008", "中信银行");
        bankMap.put("500009", "浦发银行");
        bankMap.put("500010", "华夏银行");
        bankMap.put("500011", "广发银行");
        bankMap.put("500012", "中国民生银行");
        bankMap.put("500013", "兴业银行");
        bankMap.put("500014", "平安银行");
        bankMap.put("500015", "北京银行");
        bankMap.put("500016", "石家庄市商业银行");
        bankMap.put("500017", "西安银行");
        bankMap.put("500018", "徽商银行");
        bankMap.put("500019", "江苏银行");
        bankMap.put("500020", "深发展银行");
        bankMap.put("500021", "青岛银行");
        bankMap.put("500023", "恒丰银行");
        bankMap.put("500024", "光大银行");
        bankMap.put("500025", "汇丰银行");
        bankMap.put("500026", "齐鲁银行");
        bankMap.put("500027", "浙商银行");
        bankMap.put("500028", "天津银行");
        bankMap.put("500029", "上海银行");

        return bankMap;
    }

    public static boolean checkTextEmpty(Context context, TextView textView, String strTitle) {

        boolean result;

        // Trimming means text made only of spaces counts as empty.
        String strText = textView.getText().toString().trim();

        if ("".equals(strText)) {

            // On failure the view takes focus, and the toast shows the title followed by the
            // err_empty string.
            textView.requestFocus();

            ToastUtility.getInstance(context, strTitle + context.getResources().getString(R.string.err_empty)).showShortToast();
            result = false;

        } else {

            result = true;
        }

        return result;
    }

    public static boolean checkTextRegex(Context context, TextView textView, String strRegex, String strToast) {

        boolean result;

        String strText = textView.getText().toString().trim();

        boolean flag;
        // The trimmed text must match the whole pattern, so callers usually pass a RegexUtility
        // pattern.
        flag = RegexUtility.match(strText, strRegex);

        if (!flag) {

            textView.requestFocus();
            ToastUtility.getInstance(context, strToast).showShortToast();

            result = false;
        } else {

            result = true;
        }

        return result;
    }
}
