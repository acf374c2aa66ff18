// Stand-in for the maker's absent trace SDK class com.ximalaya.ting.android.xmtrace.model.Event (called members only).
// A raw view/page event of the automatic tracking. Its lookups match it against the config model they are
// handed (ConfigDataModel: view configs by view id and page, page configs by page id); an event that matches
// nothing is stored as untracked.
package com.ximalaya.ting.android.xmtrace.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Event {
    private static String currPageStr;
    private static String externalPrePageStr;
    private static String srcModuleStr;
    private static String currModule;

    public int dataId;
    public int metaId;
    public ConfigModel.TrackEvent trackEvent;
    public ConfigModel.ExposureEvent exposureEvent;
    public ConfigModel.ExposureEvent dialogExposure;
    public List greses;
    public Map logTag;
    public List<UploadEvent.PropsM> propsM;
    public String ubtTraceId;
    public String ubtPrevTraceId;
    public UbtSourceModel ubtSource;

    private int eventType;
    private String serviceId;
    private String viewId;
    private String pageId;
    private String pageTitle;
    private String pageKey;
    private String triggerPage;
    private boolean commonPage;
    private long clientTime = System.currentTimeMillis();
    private long seq;
    private int cid;
    private Map<String, String> properties = new HashMap<>();
    private Object wrapView;

    public static String getCurrPageStr() { return currPageStr; }
    public static String getSrcModuleStr() { return srcModuleStr; }
    public static void setSrcModuleStr(String s) { srcModuleStr = s; }
    public static void setExternalPrePageStr(String s) { externalPrePageStr = s; }
    public static void saveCurrModule(String s) { currModule = s; }

    public int getEventType() { return eventType; }
    public String getServiceId() { return serviceId; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }
    public String getViewId() { return viewId; }
    public String getPageId() { return pageId; }
    public String getPageTitle() { return pageTitle; }
    public String getPageKey() { return pageKey; }
    public String getPageObjStringValue() { return pageKey; }
    public String getTriggerPage() { return triggerPage; }
    public boolean getIsCommonPage() { return commonPage; }
    public long getClientTime() { return clientTime; }
    public long getSeq() { return seq; }
    public void setSeq(long seq) { this.seq = seq; }
    public int getCid() { return cid; }
    public void setCid(int cid) { this.cid = cid; }
    public Map getProperties() { return properties; }
    public Object getWrapView() { return wrapView; }
    public Map getDataProvider() { return properties; }
    public boolean isInvalid() { return exposureEvent == null; }

    public void findViewTraceConfigAndPackData(ConfigDataModel model) {
        trackEvent = model != null ? model.findView(viewId, pageId) : null;
    }
    public void findAndParseScrollEvent() { }
    public boolean findAndParseScrollDepthsEvent() { return false; }
    public void findAndParseDialogTraceEvent(ConfigDataModel model) {
        trackEvent = model != null ? model.findView(viewId, pageId) : null;
    }
    public void findAndParseDialogViewEvent(ConfigDataModel model) {
        dialogExposure = findPageConfig(model);
    }
    public boolean findPageEventConfigAndParseValue(ConfigDataModel model) {
        exposureEvent = findPageConfig(model);
        return exposureEvent != null;
    }
    public ConfigModel.ExposureEvent findPageConfig(ConfigDataModel model) {
        return model != null ? model.findPage(pageId) : null;
    }
    public void parsePageTraceData() { }

    public void parseWaitingPageEvent(ConfigModel.ExposureEvent exposure) {
        this.exposureEvent = exposure;
    }
}
