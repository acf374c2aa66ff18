/*
 * Sends HTTP requests asynchronously and delivers their results on the main thread through the
 * shared ResponseDispatcher. asyncRequest checks the URL length and moves a cookies entry out of
 * params. Then, on one preprocessing thread, it builds the OkHttp request with its headers and
 * passes it through sendRequest, request and enqueue to BaseCall.doAsync. Responses and failures
 * become either success data or an error code and message.
 */
package net.rentarex;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.im.core.http.base.BaseCall;
import com.ximalaya.ting.android.im.core.http.base.DataCallback;
import com.ximalaya.ting.android.im.core.http.base.ExecutorFactory;
import com.ximalaya.ting.android.im.core.http.base.HttpCallback;
import com.ximalaya.ting.android.im.core.http.base.HttpRequestFactory;
import com.ximalaya.ting.android.im.core.http.base.ResponseWrapper;
import com.ximalaya.ting.android.im.core.http.base.XimalayaException;

import log.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonRequest {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static ResponseDispatcher responseDispatcher = new ResponseDispatcher(mainHandler);

    public String codeKey = "";
    public String messageKey = "";
    public String dataKey = "";
    public String urlKey = "";
    public String typeKey="";
    public String tagKey ="";
    public String userAgent ="" ;

    private static final int MAX_URL_LENGTH=1024*4;
    /**
     * A mutable limit checked by isUrlValid; it defaults to 4096 characters.
     */
    public static int maxUrlLength=MAX_URL_LENGTH;
    /**
     * A single thread, so requests are built one after another in submission order, away from the
     * caller's thread.
     */
    public static ExecutorService preprocessExecutor = ExecutorFactory.createSingleThreadExecutor("commonrequest_pretreatment_thread");

    public final static String TAG = "";

    public interface ResponseParser {
        /**
         * String to Java Object
         */
        Object parse(String responseData) throws JSONException;
    }

    public static void sendRequest(Request request, String url, final Map<String, String> params, DataCallback callback, ResponseParser parser, int type) {
            request(request, url, params, callback, parser,type);
    }

    /**
     * An over-long URL fails at once with code 4096 and never reaches the executor. params must be
     * non-null and mutable, because the cookies entry is removed from it and becomes the Cookie
     * header; the remaining entries go to HttpRequestFactory.buildRequest.
     */
    public static void asyncRequest(final String url, final Map<String, String> params, final DataCallback callback, final ResponseParser parser, final int type, final String tag){
        if (!isUrlValid(url)){
            if (callback!=null){
                responseDispatcher.notifyError(4096,("请求失败，URL 超过" + maxUrlLength + ""),callback);
            }
            return;
        }
        String cookies = null;
        if (params.containsKey("cookies")){
            cookies = params.remove("cookies");
        }
        final String finalCookies = cookies;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Request.Builder builder;
                try{
                    builder = HttpRequestFactory.buildRequest(url,params);
                    if (!TextUtils.isEmpty(finalCookies)){
                        builder.header("Cookie",finalCookies);
                    } else {
                        DebugLog.debug(url,"No Cookies Input!");
                    }
                    Request request = getInstance().addHeaders(builder, params, url).tag(tag).build();
                    sendRequest(request, url, params, callback, parser,type);
                }catch (XimalayaException e){
                    if (callback !=null){
                        responseDispatcher.notifyError(e.getErrorCode(),e.getErrorMessage(),callback);
                    }
                }
            }
        };
        preprocessExecutor.execute(runnable);

    }

    /**
     * Only length is checked, and a null URL passes. With the default limit, a 4097-character URL
     * fails and a 4096-character one passes.
     */
    public static boolean isUrlValid(String url){
        if (url!=null&&url.length()>maxUrlLength ){
            Log.d(TAG,"请求失败，URL 超过"+ maxUrlLength  + "");
            return false;
        }
        return true;
    }

    /**
     * Passes a null type string to enqueue and forwards the int type as its flag argument.
     */
    public static void request(Request request, String url, final Map<String, String> param, final DataCallback callback, final ResponseParser parser , int type) {
        enqueue(request, url, param, callback, parser, null,type);
    }

    public static void enqueue(Request request, final String url,final Map<String, String> params, final DataCallback callback, final ResponseParser parser, final String type , int flag){
        BaseCall.getInstance().doAsync(request, new HttpCallback() {
            @Override
            public void onResponse(Response response) {
                // With no callback the body is never read, so the response is closed here.
                if (callback == null) {
                    response.close();
                    return;
                }
                ResponseWrapper responseInfo = new ResponseWrapper(response);
                String responseData = "";
                Exception error;
                try {
                    responseData = responseInfo.getBodyString();
                    try {
                        JSONObject jSONObject = new JSONObject(responseData);
                        int code = jSONObject.optInt("", -1);
                        // A body that parses as a JSON object carrying a non-zero result code is
                        // delivered as an error with that code and the msg text. If the code is
                        // missing, optInt gives -1, but the has check keeps that from counting as
                        // an error.
                        if (jSONObject.has("")&&code!=0){
                            responseDispatcher.notifyError(code, jSONObject.optString("msg", ""), callback);
                            return;
                        }

                        Object data = parser != null ? parser.parse(responseData) : null;
                        responseDispatcher.notifySuccess(callback, data, response.headers());
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Object data = parser.parse(responseData);
                        responseDispatcher.notifySuccess(callback, data, response.headers());
                        return;
                    }
                } catch (Exception ee) {
                    error = ee;
                }
                // Reached only after an exception. The exception's message, or an empty one, is
                // sent with BaseCall.DEFAULT_ERROR_CODE.
                Log.d(TAG, "response json str:" + responseData);
                if (!TextUtils.isEmpty(error.getMessage())) {
                    responseDispatcher.notifyError(BaseCall.DEFAULT_ERROR_CODE, error.getMessage(), callback);
                } else {
                    responseDispatcher.notifyError(BaseCall.DEFAULT_ERROR_CODE, "", callback);
                }

            }

            @Override
            public void onFailure(int code, String message) {
                // Transport failures pass their message in as responseData, so a JSON body there
                // can override the code.
                handleErrorResponse(code,message,url,params,callback,parser,true);
            }
        } , flag);
    }

    /**
     * header replaces any earlier value of the same name. The user-agent value comes from the
     * shared instance's cached string.
     */
    public Request.Builder addHeaders(Request.Builder builder ,Map<String, String> params ,String url){
        builder.header("Cookie2","$version=1")
                .header("Accept","*/*")
                .header("user-agent",CommonRequest.getInstance().getUserAgent());
        return  builder ;
    }

    public static CommonRequest getInstance(){
        return InstanceHolder.get();
    }
    /**
     * An empty body yields the given code with an empty message. A JSON body that has a result
     * code or an alert field reports its msg text, using the body's code when present; for
     * example, a body with code 5 and msg "busy" reports 5 and "busy". Any other body, JSON or
     * not, is passed through as the message with the given code.
     */
    public static void handleErrorResponse(int defaultErrorCode, String responseData, String url, Map<String, String> params, DataCallback callback, ResponseParser parser, boolean allowRevisitOnError) {
        if (TextUtils.isEmpty(responseData)) {
            responseDispatcher.notifyError(defaultErrorCode, "", callback);
            return;
        }
        try {
            JSONObject json = new JSONObject(responseData);
            if (json.has("") || json.has("alert")) {
                if (json.has("")) {
                    defaultErrorCode = json.optInt("", BaseCall.DEFAULT_ERROR_CODE);
                }
                responseDispatcher.notifyError(defaultErrorCode, json.optString("msg", ""), callback);
            } else {
                responseDispatcher.notifyError(defaultErrorCode, responseData, callback);
            }
        } catch (JSONException e) {
            responseDispatcher.notifyError(defaultErrorCode, responseData, callback);
        }
    }

    /**
     * An eager singleton, created when InstanceHolder is first used.
     */
    public static abstract class InstanceHolder{
        public static final CommonRequest instance = new CommonRequest();

        public static CommonRequest get(){
            return instance ;
        }
    }

    /**
     * Built once and cached in userAgent. The model is URL-encoded, so model "ABC 1" on SDK 33
     * gives ting_xmim1.0(ABC+1,Android33); if encoding fails, the model is left out.
     */
    public String getUserAgent(){
        if (TextUtils.isEmpty(userAgent)){
            StringBuilder sb = new StringBuilder();
            sb.append("ting_");
            sb.append("xmim1.0");
            sb.append("(");
            try{
                sb.append(URLEncoder.encode(Build.MODEL,"utf-8"));
            }catch (UnsupportedEncodingException e ){

            }
            sb.append(",");
            sb.append("Android"+ Build.VERSION.SDK_INT);
            sb.append(")");
            userAgent = sb.toString() ;
        }
        return userAgent ;
    }

}
