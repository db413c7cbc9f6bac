/*
 * Binds an Activity's view fields by reflection. initView fills each field marked @ViewRes with
 * the view found by the annotation's id, and setOnclickListener gives each field marked @OnClick
 * the same listener. Only fields declared in the Activity's own class are scanned, not those of
 * its superclasses. The order of calls matters: setContentView, then initView, then
 * setOnclickListener.
 */
package com.midalor.worker.view;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 组件绑定工具：按 @ViewRes 注解查找组件，按 @OnClick 注解设置点击监听
 */
public class ViewUtil {

    /**
     * 绑定界面组件
     * 查找activity中所有带@ViewRes注解的字段，用注解里的资源ID从当前布局中找到组件并赋值
     * setContentView 必须在此之前调用
     */
    public static void initView(Activity activity) {
        for (Field field : activity.getClass().getDeclaredFields()) {
            ViewRes viewRes = field.getAnnotation(ViewRes.class);
            // 资源ID为0（默认值）表示未指定资源，不绑定
            if (viewRes != null && viewRes.value() != 0) {
                // Needed to write private fields.
                field.setAccessible(true);
                try {
                    // findViewById gives null when the id is not in the current layout, and that
                    // null is stored as is.
                    field.set(activity, activity.findViewById(viewRes.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * 设置点击监听
     * 给activity中所有带@OnClick注解的组件字段设置同一个监听器，字段须已由initView绑定
     */
    public static void setOnclickListener(Activity activity, View.OnClickListener listener) {
        for (Field field : activity.getClass().getDeclaredFields()) {
            if (field.getAnnotation(OnClick.class) != null) {
                field.setAccessible(true);
                // The cast fails for a field that is not a View, and a field still null throws
                // NullPointerException, e.g. when initView wasn't called or the id wasn't found.
                try {
                    ((View) field.get(activity)).setOnClickListener(listener);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
