package com.midalor.worker.util;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Function: 文本工具类
 */
public class TextUtility {

    /**
     * 判断字符串是否为空
     *
     * @return true: null或""; false: 有内容
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 判断字符串是否不为空
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 检查字符串是否有内容
     *
     * @return true: 非null且非""; false: null或""
     */
    public static boolean checkString(String str) {
        return str != null && !"".equals(str);
    }

    /**
     * 将文本中的关键字标红
     *
     * @param text    文本
     * @param keyWord 关键字
     * @return 关键字标红后的文本
     */
    public static Spanned getHtmlColorString(String text, String keyWord) {
        // The text is escaped first, so characters such as < or & in it show as they are. Every
        // occurrence of the keyword is marked; an empty keyword leaves the text plain.
        String strHtml = TextUtils.htmlEncode(text);
        if (checkString(keyWord)) {
            String strKeyWord = TextUtils.htmlEncode(keyWord);
            strHtml = strHtml.replace(strKeyWord, "<font color=\"#FF5B45\">" + strKeyWord + "</font>");
        }
        return Html.fromHtml(strHtml);
    }
}
