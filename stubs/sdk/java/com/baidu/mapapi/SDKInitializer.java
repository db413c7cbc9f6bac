/*
 * Stand-in for com.baidu.mapapi.SDKInitializer of Baidu's Android map SDK, which no registry
 * serves. There is no map engine to set up, so initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
