// Stand-in for the maker's absent log-upload library (xmlogmanager): Global, the common fields sent
// with every log upload, as a map (XlogUtil) or as the JSON text UploadDispatcher sends.
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Global {
    /** Field name -> name sent for it, for fields a subclass adds. */
    public static final Map<String, String> keyMap = new ConcurrentHashMap<>();

    public String appPackage, carrierOperator, channel, deviceId, imei, macAddress, networkMode, uid, version;
    public int appId;
    public long sendTime;
    public Map<String, String> ext;

    /** The common fields as sent with an upload, by name. */
    public Map<String, Object> getOriginGlobalMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("appPackage", appPackage);
        map.put("carrierOperator", carrierOperator);
        map.put("channel", channel);
        map.put("deviceId", deviceId);
        map.put("imei", imei);
        map.put("macAddress", macAddress);
        map.put("networkMode", networkMode);
        map.put("uid", uid);
        map.put("version", version);
        map.put("appId", appId);
        map.put("sendTime", sendTime);
        if (ext != null) map.put("ext", ext);
        return map;
    }

    /** The short codes are read by nothing here. */
    public static void addCommonEncode(String code, String name) {
    }

    /** The checks before an upload: a string field still unset is sent empty instead of left out. */
    public void checkAppId() {
        // appId is an int and always has a value.
    }

    public void checkDeviceId() {
        if (deviceId == null) deviceId = "";
    }

    public void checkVersion() {
        if (version == null) version = "";
    }

    public void checkChannel() {
        if (channel == null) channel = "";
    }

    /** The common fields as one JSON object; unset (null) fields are left out. */
    public String createJsonStr() {
        return new JSONObject(getOriginGlobalMap()).toString();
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
}
