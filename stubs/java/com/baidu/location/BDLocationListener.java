// Stand-in for the Baidu LBS SDK's com.baidu.location.BDLocationListener (the SDK is not served): receives the
// fixes of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
