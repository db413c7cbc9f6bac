/*
 * Defines the broadcast action that JPushReceiver sends when a tapped notification finds the app
 * in front.
 */
package com.midalor.worker.jpush;

/**
 * Function: 接受极光推送通知action定义
 */
public interface JPushCode {
    String ACTION_JPUSH_RECEIVER_ORDER = "action.jpush.receiver.msg";
}
