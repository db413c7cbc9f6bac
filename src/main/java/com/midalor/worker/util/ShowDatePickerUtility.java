/*
 * Opens a date picker whose starting date comes from the text view, and writes the date the user
 * picks back into that view as year-month-day.
 */
package com.midalor.worker.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

//日期显示控件
public class ShowDatePickerUtility {

    /**
     * An empty view starts the picker on today's date. Otherwise the text must be three
     * dash-separated integers, such as "2019-3-7". Any other text throws while parsing, before the
     * dialog is built.
     */
    public static void showDatePicker(Context context, final TextView tv) {

        int tmpYear;
        int tmpMonth;
        int tmpDay;
        Calendar c = Calendar.getInstance();

        if ("".equals(tv.getText().toString())) {
            tmpYear = c.get(Calendar.YEAR);
            tmpMonth = c.get(Calendar.MONTH);
            tmpDay = c.get(Calendar.DAY_OF_MONTH);

        } else {

            String[] strs = tv.getText().toString().split("-");
            tmpYear = Integer.parseInt(strs[0]);
            // The text holds a month from 1 to 12, while Calendar and DatePickerDialog count
            // months from 0, so "3" becomes 2.
            tmpMonth = Integer.parseInt(strs[1]) - 1;
            tmpDay = Integer.parseInt(strs[2]);
        }

        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Adds 1 back to the month and writes no leading zeros, so the text can be parsed
                // again by the split above.
                tv.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }, tmpYear, tmpMonth, tmpDay);
        dialog.show();

    }
}
