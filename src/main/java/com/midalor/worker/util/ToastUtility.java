/*
 * Builds a centered short toast and shows it either short or long. All instances share one static
 * toast.
 */
package com.midalor.worker.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast工具
 */

public class ToastUtility {

    /**
     * Each new instance replaces this field, so show calls on any instance act on the toast
     * created most recently.
     */
    private static Toast ourToast = null;

    public static ToastUtility getInstance(Context context,String text){

        return new ToastUtility(context,text);
    }

    public static ToastUtility getInstance(Context context,int resString){

        String text = context.getString(resString);

        return new ToastUtility(context,text);
    }

    private ToastUtility(Context context,String text) {

        ourToast= Toast.makeText(context, text, Toast.LENGTH_SHORT);
        ourToast.setGravity(Gravity.CENTER,0,0);

    }

    public void showShortToast(){

        ourToast.show();

    }

    public void showLongToast(){

        // This changes the duration of the shared toast, so it stays long if it is shown again.
        ourToast.setDuration(Toast.LENGTH_LONG);
        ourToast.show();
    }
}
