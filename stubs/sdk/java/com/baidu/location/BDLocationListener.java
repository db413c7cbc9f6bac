/*
 * Stand-in for com.baidu.location.BDLocationListener of Baidu's Android location SDK, which no
 * registry serves. Only the member the app calls.
 */
package com.baidu.location;

/**
 * Receives the result of LocationClient.start() (and requestLocation()).
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
