// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), written for this project: receives the reports of the LocationClient stand-in.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
