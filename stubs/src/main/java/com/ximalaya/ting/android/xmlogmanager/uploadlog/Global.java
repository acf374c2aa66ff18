// Stand-in for the maker's absent log-upload library (xmlogmanager): Global, the common fields sent
// with every log upload, and the table of short codes for common field names.
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Global {
    public static final Map<String, String> commonEncode = new ConcurrentHashMap<>();

    public String appPackage, carrierOperator, channel, deviceId, imei, macAddress, networkMode, uid, version;
    public int appId;
    public long sendTime;
    public Map<String, String> ext;

    public static void addCommonEncode(String code, String name) {
        commonEncode.put(code, name);
    }

    public void setAppPackage(String appPackage) { this.appPackage = appPackage; }

    public void setCarrierOperator(String carrierOperator) { this.carrierOperator = carrierOperator; }

    public void setChannel(String channel) { this.channel = channel; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public void setImei(String imei) { this.imei = imei; }

    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public void setNetworkMode(String networkMode) { this.networkMode = networkMode; }

    public void setUid(String uid) { this.uid = uid; }

    public void setVersion(String version) { this.version = version; }

    public void setAppId(int appId) { this.appId = appId; }

    public void setSendTime(long sendTime) { this.sendTime = sendTime; }

    public Map<String, String> getExt() { return ext; }

    public void setExt(Map<String, String> ext) { this.ext = ext; }
}
