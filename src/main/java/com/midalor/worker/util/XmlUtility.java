/*
 * Holds one lazily created instance and the first Context given to init; later calls change
 * nothing.
 */
package com.midalor.worker.util;

import android.content.Context;

public class XmlUtility {
	private static XmlUtility sInstance = null;
	private static Context sContext = null;
	
	public static void init(Context context){
		if(sInstance==null){
			sInstance = new XmlUtility();
			sContext = context;
		}
	}
}
