package com.obmevia.diary;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class PhotoApplication$MyLocationListener implements BDLocationListener {

    final PhotoApplication application;

    public PhotoApplication$MyLocationListener(PhotoApplication application) {
        this.application = application;
    }

    public void onReceiveLocation(BDLocation location) {
        if (location == null)
            return;
        application.setLatitude(location.getLatitude());
        application.setLongitude(location.getLongitude());
        if (location.getAddrStr() != null)
            application.setLocationAddress(location.getAddrStr());
        application.setCity(location.getCity());
        if (location.getStreet() != null)
            application.setLocationAddress(location.getStreet());
        application.checkNearbyTasks(0);
    }

}
