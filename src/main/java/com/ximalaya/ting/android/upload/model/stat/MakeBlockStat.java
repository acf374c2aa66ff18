/*
 * Holds the statistics for one block upload and turns them into a flat JSON string for reporting.
 * A caller fills the fields through the setters, then calls getMapData, which reads them back
 * through the getters and adds the network type looked up from the shared application context.
 * parseResponse returns a fresh instance whose fields stay at zero or null until set.
 */
package com.ximalaya.ting.android.upload.model.stat;

import netcore.AppContextHolder;

import app.http.ParseResult;

import com.google.gson.annotations.SerializedName;

import netutil.NetworkUtil;

import org.json.JSONObject;

/**
 * The getters and setters do no checks, so any value, including a negative count or a null string,
 * is stored and later reported exactly as given.
 */
public class MakeBlockStat {
    private long uid;

    private long uploaded;

    private long uploadCost;

    private int retryCount;

    private String location;

    private String reason;

    private String net;

    private int responseRet;

    private int responseHttpStatus;

    private String responseMsg;

    private String sdk;

    private String token;

    /**
     * 块数量
     */
    @SerializedName("block-count")
    private int blockCount;

    /**
     * 上传的实际块索引
     */
    @SerializedName("block-num")
    private int blockIndex;

    private long blockSize;

    /**
     * 开始上传的开始时间
     */
    private long uploadAt;

    public static MakeBlockStat parseResponse(ParseResult parseResult) {
        MakeBlockStat makeBlockStat = new MakeBlockStat();
        return makeBlockStat;
    }


    public int getBlockCount() {
        return blockCount;
    }

    public int getBlockIndex() {
        return blockIndex;
    }

    public long getBlockSize() {
        return blockSize;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Every value is written as a string, because concatenating with an empty string turns a
     * number into its decimal text and a null reference into the text "null". For example, a
     * blockSize of 1024 is sent as "1024", and a reason that was never set is sent as "null".
     */
    public String getMapData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uploaded",getUploaded() + "");
            jsonObject.put("blockSize",getBlockSize() + "");
            jsonObject.put("uploadAt",getUploadAt() + "");
            jsonObject.put("uploadCost",getUploadCost() + "");
            jsonObject.put("retryCount",getRetryCount() + "");
            // The net key is written only when the shared context exists; without a context the
            // key is absent from the output rather than empty.
            if(AppContextHolder.context != null) {
                String net = NetworkUtil.getNetworkType(AppContextHolder.context);
                jsonObject.put("net",net + "");
            }
            if(AppContextHolder.getUploadConfig() != null) {
            }
            jsonObject.put("responseRet",getResponseRet() + "");
            jsonObject.put("responseHttpStatus",getResponseHttpStatus() + "");
            // Always the literal android, whatever the sdk field holds.
            jsonObject.put("sdk","android");
            jsonObject.put("reason",getReason()+"");
            // These keys use the same names as the Gson annotations on blockCount and blockIndex,
            // so blockIndex is reported as block-num.
            jsonObject.put("block-count",getBlockCount()+"");
            jsonObject.put("token",getToken()+"");
            jsonObject.put("block-num",getBlockIndex()+"");



        } catch (Exception e) {
            // The partly filled object is still returned after an exception, so keys put before
            // the failure remain in the output.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String getNet() {
        return net;
    }

    public String getReason() {
        return reason;
    }

    public int getResponseHttpStatus() {
        return responseHttpStatus;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public int getResponseRet() {
        return responseRet;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getSdk() {
        return sdk;
    }

    public String getToken() {
        return token;
    }

    public long getUid() {
        return uid;
    }

    public long getUploadAt() {
        return uploadAt;
    }

    public long getUploadCost() {
        return uploadCost;
    }

    public long getUploaded() {
        return uploaded;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public void setBlockIndex(int blockIndex) {
        this.blockIndex = blockIndex;
    }

    public void setBlockSize(long blockSize) {
        this.blockSize = blockSize;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setResponseHttpStatus(int responseHttpStatus) {
        this.responseHttpStatus = responseHttpStatus;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public void setResponseRet(int responseRet) {
        this.responseRet = responseRet;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUploadAt(long uploadAt) {
        this.uploadAt = uploadAt;
    }

    public void setUploadCost(long uploadCost) {
        this.uploadCost = uploadCost;
    }

    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
    }
}
