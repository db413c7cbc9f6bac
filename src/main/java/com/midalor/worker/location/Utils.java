/*
 * Holds string names of the Baidu and national survey coordinate systems, plus a five-entry float
 * weight array.
 */
package com.midalor.worker.location;

public class Utils {

    /**
     * 百度地图坐标系
     **/
    public static final String CoorType_BD09LL = "bd09ll";
    public static final String CoorType_BD09MC = "bd09";

    /**
     * 国测局坐标系
     **/
    public static final String CoorType_GCJ02 = "gcj02";

    /**
     * 权重
     **/
    public static float[] EARTH_WEIGHT = {0.1f, 0.2f, 0.4f, 0.6f, 0.8f};


}
