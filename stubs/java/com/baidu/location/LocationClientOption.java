// Stand-in for the Baidu LBS SDK's com.baidu.location.LocationClientOption (the SDK is not served): how a
// LocationClient locates. The stand-in client acts on openGps, isNeedAddress and scanSpan; the rest is kept as set.
package com.baidu.location;

public class LocationClientOption {
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean isNeedAddress;
    boolean openGps;
    String addrType;
    String coorType = "gcj02";
    int scanSpan;

    public LocationClientOption() {
    }

    /** Spellings as in the SDK. */
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    /** The coordinate system asked for; the stand-in hands the coordinates on as Android gives them. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; under 1000 means a single fix per start(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
