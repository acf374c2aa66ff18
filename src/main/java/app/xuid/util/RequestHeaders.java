/*
 * Builds the parts of a device-id request. buildHeaders collects DeviceParamsManager values into
 * an HTTP header map. buildRequestBody wraps the basic fields and the caller's extras into a
 * main/ext JSON body. buildSignedQuery turns a header JSON string and encoded body bytes into a
 * query string. putHeadersIntoJson is the shared step that copies only non-empty values into JSON.
 */
package app.xuid.util;

import app.error.JavaError;

import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.ximalaya.xuid.IOptionProvider;

import device.DeviceParamsManager;
import device.XuidManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestHeaders {

    public static final String HEADER_TAG = "OooO0o";

    /**
     * header must be a String holding JSON because it is cast; a non-String value or bad JSON
     * becomes a JavaError. Missing header fields become empty values. The body is URL-safe Base64
     * with no line breaks and no padding: for example, 4 bytes encode to 8 characters ending in
     * '==', which are cut to 6.
     */
    public static String buildSignedQuery(Object header, byte[] encodedData) throws JavaError {
        byte[] bodyEnc = encodedData;
        try {
            String base64Str = Base64.encodeToString(bodyEnc, Base64.URL_SAFE
                    | Base64.NO_WRAP).replace("=","");
            JSONObject headerObj = new JSONObject((String) header);

            return "ts=" + headerObj.optString("X-Ts", "") +
                    "&nonce=" + headerObj.optString("X-Nonce", "") +
                    "&signature=" + headerObj.optString("X-Signature", "") +
                    "&compress=" + headerObj.optString("X-Compress", "") +
                    "&data=" + base64Str;

        } catch (Exception e) {
            String errMsg = e.getMessage();
            throw new JavaError("base 64 failed, msg is " + (errMsg != null? errMsg : ""));
        }
    }

    public static String buildRequestBody(JSONObject ext) {

        JSONObject body = new JSONObject();
        JSONObject main = new JSONObject();

        // The field names come from the default xuid.XuidManager, a different class from the
        // device.XuidManager imported above, and all of their values are fetched in one call.
        List<String> requiredKeys = xuid.XuidManager.getDefaultInstance().basicFields;
        DeviceParamsManager dpm = DeviceParamsManager.getInstance();
        Map<String, String> requiredValue = dpm.getParams(requiredKeys);

        // Empty values are dropped by putHeadersIntoJson. A JSONException is only printed, so the
        // returned body can be missing main or ext.
        try {
            putHeadersIntoJson(main, requiredValue);
            body.put("main", main);
            body.put("ext", ext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body.toString();
    }

    /**
     * 构建请求的header
     *
     * @return headers
     */
    public static Map buildHeaders(boolean reportEvent) {
        // These fixed headers are put even when the value is null or empty. Only brand, fp, device
        // id, OAID and SMID are added conditionally.
        ArrayMap<String, String> headers = new ArrayMap<>();
        DeviceParamsManager dpm = DeviceParamsManager.getInstance();
        headers.put("X-Pkg-Name", dpm.getParam("pkg_name", false));
        headers.put("X-App-Version", dpm.getParam("app_version", false));
        headers.put("X-Sdk-Version", dpm.getParam("sdk_version", false));
        headers.put("X-Request-Id", dpm.getParam("request_id", true));
        headers.put("X-Os", dpm.getParam("os", false));
        headers.put("X-Os-Version", dpm.getParam("os_version", false));

        String brand = dpm.getParam("brand", false);
        // Brand is URL-encoded as UTF-8, so a space becomes '+'. An empty brand leaves out the
        // header entirely.
        if (!TextUtils.isEmpty(brand)) {

            try {
                headers.put("X-Brand", URLEncoder.encode(brand, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        headers.put("X-Model", dpm.getParam("model", false));
        headers.put("X-Install-Id", dpm.getParam("install_id", true));
        headers.put("X-Xuid", dpm.getParam("xuid", true));

        String fp = dpm.getParam("fp", true);
        if (!TextUtils.isEmpty(fp)) {
            headers.put("X-Fp", fp);
        }

        // Device id, OAID and SMID are sent only for requests that are not event reports, and only
        // when device.XuidManager allows storage. A missing provider or an empty id leaves out the
        // matching header.
        if (!reportEvent && XuidManager.getInstance().isStorageAllowed()) {
            headers.put("X-Device-Id", dpm.getParam("device_id", false));
            IOptionProvider provider = XuidManager.getInstance().optionProvider;
            String smid = null;
            String oaid;
            if (provider != null) {
                oaid = provider.getOAID();
            } else {
                oaid = null;
            }

            if (!TextUtils.isEmpty(oaid)) {
                headers.put("X-Oad-Id", oaid);
            }

            IOptionProvider smidProvider = XuidManager.getInstance().optionProvider;
            if (smidProvider != null) {
                smid = smidProvider.getSMID();
            }
            if (!TextUtils.isEmpty(smid)) {
                // This key is lower-case, unlike the others, so any code that looks it up in the
                // map must use the same spelling.
                headers.put("x-smid", smid);
            }
        }

        return headers;
    }

    /**
     * put而且请求数据添加到json中，如果没有取到值则丢弃
     *
     * @param srcJson   需要得到的json
     * @param headers 数据源
     */
    public static void putHeadersIntoJson(JSONObject srcJson, Map<String, String> headers) throws JSONException {
        // Null keys are logged and skipped, and null or empty values are logged as warnings and
        // dropped, so the JSON gets only keys that have text. A key already present in srcJson is
        // overwritten.
        Set<String> keySet = headers.keySet();
        for (String key : keySet) {

            if (key == null) {
                Logger2.logError(HEADER_TAG, "invalid data key!!");
                continue;
            }

            String value = headers.get(key);
            if (TextUtils.isEmpty(value)) {
                Logger2.logWarn(HEADER_TAG, "Can not reach value of key: " + key);
            } else {
                srcJson.put(key, value);
            }
        }
    }


}
