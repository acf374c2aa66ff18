/*
 * Holds the statistics for a whole-file upload and serializes them into a flat JSON string for
 * reporting. Callers set the fields through the setters, then call getJsonString, which reads them
 * back through the getters and adds the network type looked up from the shared application context
 * at call time. parseResponse returns a new instance with every field at its default of zero or
 * null.
 */
package com.ximalaya.ting.android.upload.model.stat;

import netcore.AppContextHolder;

import app.http.ParseResult;

import netutil.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The setters store values as given, with no range or null checks; a value only leaves this object
 * when getJsonString reads it.
 */
public class MakeFileStat {
    private long uid;

    private long uploaded;

    private long uploadCost;

    private int retryCount;

    private long offset;

    private String location;

    private String reason;

    private String net;

    private int responseRet;

    private int responseHttpStatus;

    private String responseMsg;

    private String sdk;

    private long fileSize;

    /**
     * 开始上传的开始时间
     */
    private long uploadAt;

    private String fileName;

    private String fileExt;

    private int strategyId;

    private  int conCurrent;

    public static MakeFileStat parseResponse(ParseResult parseResult) {
        MakeFileStat makeFileStat = new MakeFileStat();
        return makeFileStat;
    }


    public int getConCurrent() {
        return conCurrent;
    }

    public String getFileExt() {
        return fileExt;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Each value is converted by string concatenation, so the result is a single-level object
     * whose values are all strings. For example, a retryCount of 3 becomes "3", and a fileName
     * that was never set becomes the text "null".
     */
    public String getJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uploaded",getUploaded() + "");
            jsonObject.put("offset",getOffset() + "");
            jsonObject.put("fileSize",getFileSize() + "");
            jsonObject.put("uploadAt",getUploadAt() + "");
            jsonObject.put("uploadCost",getUploadCost() + "");
            jsonObject.put("retryCount",getRetryCount() + "");
            // The network type comes from a live lookup on the shared context each time this runs,
            // not from the net field stored through setNet.
            String net = NetworkUtil.getNetworkType(AppContextHolder.context);
            jsonObject.put("net",net + "");
            jsonObject.put("responseRet",getResponseRet() + "");
            jsonObject.put("responseHttpStatus",getResponseHttpStatus() + "");
            // Always the literal android, regardless of the sdk field.
            jsonObject.put("sdk","android");
            jsonObject.put("reason",getReason()+"");
            jsonObject.put("fileName",getFileName() + "");
            jsonObject.put("fileExt",getFileExt() + "");
            // Keys follow the getter names, including the conCurrent spelling, so anything reading
            // this JSON must use the exact same case.
            jsonObject.put("conCurrent",getConCurrent() + "");

        } catch (JSONException e) {
            // Only JSONException is caught here, and any other exception leaves the method. Keys
            // put before a failing put still appear in the returned string.
            e.printStackTrace();
        }
        if(AppContextHolder.getUploadConfig() != null) {
        }
        return jsonObject.toString();
    }

    public String getLocation() {
        return location;
    }

    public String getNet() {
        return net;
    }

    public long getOffset() {
        return offset;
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

    public int getStrategyId() {
        return strategyId;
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

    public void setConCurrent(int conCurrent) {
        this.conCurrent = conCurrent;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public void setOffset(long offset) {
        this.offset = offset;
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

    public void setStrategyId(int strategyId) {
        this.strategyId = strategyId;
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
