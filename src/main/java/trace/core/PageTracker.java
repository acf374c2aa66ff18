/*
 * Tracks a stack of pages and per-page trace state, so that outgoing tracking events can be
 * stamped with a trace id, a previous trace id and a source record. Pages enter through pushPage
 * and switchPage. Click and upload events then store the next trace id, the clicked metaId and a
 * source on currentPage's traceInfo. fillTraceInfo, applyPageEvent and fillEventTrace copy a
 * page's traceInfo into an UploadEvent. They pick the page through the metaId-to-page-name index
 * that recordPageMetaId builds, or else through the stack. Trace ids come from getTraceId, which
 * creates one random UUID per trace metaId per page; one tracker is shared through a holder class.
 */
package trace.core;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.PageInfo;
import com.ximalaya.ting.android.xmtrace.model.PageTraceInfo;
import com.ximalaya.ting.android.xmtrace.model.ResouceModel;
import com.ximalaya.ting.android.xmtrace.model.UbtSourceModel;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.trace.config.TraceApi;

public class PageTracker {

    /**
     * Only events with one of these service ids are indexed by recordPageMetaId.
     */
    public static final List PAGE_SERVICE_IDS = Arrays.asList("slipPage", "pageview", "pageExit");

    /**
     * Pages keyed by pageName, including the virtual pages created by switchPage; getTraceId
     * stores generated ids on these entries.
     */
    public Map<String, PageInfo> pageInfos = new ConcurrentHashMap<>();

    /**
     * Pushed pages in push order, newest last; lookups walk it from the end backward.
     */
    public LinkedList<PageInfo> pageStack = new LinkedList<>();
    public HashMap<Integer, String> traceMap = new HashMap<>();
    /**
     * Page that onClickEvent and onUploadEvent write into; switchPage replaces it.
     */
    public PageInfo currentPage = new PageInfo();
    /**
     * Maps a metaId to the page whose page-service event last used it; removePageMetaIds clears it
     * together with pageNameToMetaIds.
     */
    public SparseArray<String> metaIdToPageName = new SparseArray<>();
    /**
     * For each page name, the metaIds that recordPageMetaId indexed under it.
     */
    public HashMap<String, HashSet<Integer>> pageNameToMetaIds = new HashMap<>();
    public HashMap<String, String> pageProps = new HashMap<>();

    public long lastTraceTime = -1;

    public ConcurrentHashMap<String, PageInfo> pageInfoCache = new ConcurrentHashMap<>();

    /**
     * Classes of pages that pushPage dropped from the top of the stack.
     */
    public HashSet<Class> closedPageClasses = new HashSet<>();

    /**
     * Client time of the last click that produced a source; both event handlers use it for their
     * 100 ms window.
     */
    public long lastClickTime = 0;

    /**
     * MetaIds whose upload events may become the source themselves; null disables that path.
     */
    public HashSet ubtSourceMetaIds;
    public String source;

    public PageTracker() {
    }

    public static PageTracker getInstance() {
        return PageTrackerHolder.getInstance();
    }

    /**
     * True when the metaId is configured as a trace metaId or as a click metaId; only such events
     * get a trace id.
     */
    public static boolean isTraceOrClickMetaId(int metaId) {
        return ConfigDataModel.traceMetaIdMap.containsKey(metaId)
                || ConfigDataModel.clickMetaIdMap.containsKey(metaId);
    }

    /**
     * Records on currentPage what the next page should inherit from this click: the clicked
     * metaId, a trace id and a source model. Events other than click and dialogClick return right
     * after the first trace id lookup, leaving traceInfo unchanged.
     */
    public void onClickEvent(Event event) {
        if (event == null || event.trackEvent == null ||
                event.trackEvent.metaId == 0 || currentPage == null || currentPage.pageName == null) {
            return;
        }
        boolean isTraceOrClickMetaId = isTraceOrClickMetaId(event.trackEvent.metaId);
        String nextTraceId = null;
        if (isTraceOrClickMetaId) { // 必须是trace或者 click
            String newTraceId = null;
            // getTraceId stores the id it creates in the page's traceIdMap, so the second lookup
            // below returns the same value for the same metaId.
            if (event.getProperties() == null
                    || !event.getProperties().containsKey("ubtTraceId")
                    || TextUtils.isEmpty((String) event.getProperties().get("ubtTraceId"))) {
                newTraceId = getTraceId(pageInfos.get(currentPage.pageName), event.trackEvent.metaId);
            }
            nextTraceId = newTraceId;
        }
        // nextClick is written before the 100 ms check, so it is updated even when the source is
        // left as it was.
        if ("click".equals(event.getServiceId()) || "dialogClick".equals(event.getServiceId())) { // 点击事件
            currentPage.traceInfo.nextClick = event.trackEvent.metaId;
        } else {
            return;
        }

        if (isTraceOrClickMetaId) {
            // A caller-supplied ubtTraceId wins; otherwise the page's id for this metaId is used,
            // which is null when the page is absent from pageInfos.
            String traceId = event.getProperties() == null ? null : (String) event.getProperties().get("ubtTraceId");
            if (TextUtils.isEmpty(traceId)) {
                traceId = getTraceId(pageInfos.get(currentPage.pageName), event.trackEvent.metaId);
            }
            nextTraceId = traceId;
        }
        currentPage.traceInfo.nextTraceId = nextTraceId;

        // Example: a click at clientTime 1050 with no source model, after a source click at 1000,
        // differs by 50, which is under 100, so nextUbtSource keeps the earlier source; at 1150 it
        // would be set to null.
        UbtSourceModel ubtSource = createUbtSourceFromEvent(event);
        if (ubtSource != null) {
            lastClickTime = event.getClientTime();
        } else {
            // 如果是非ubt source事件，并且距离上次点击事件小于100ms，则不作为下次上报的source
            if (event.getClientTime() - lastClickTime < 100) {
                return;
            }
        }

        currentPage.traceInfo.nextUbtSource = ubtSource;
    }

    /**
     * Builds a source record only for metaIds found in the configured resource map under a
     * matching metaId. props holds just the listed attributes whose event values are non-null, and
     * stays unset when there are no properties or no attributes.
     */
    public static UbtSourceModel createUbtSourceFromEvent(Event event) {
        if (event == null || event.trackEvent == null) {
            return null;
        }
        ResouceModel model = ConfigDataModel.gResoucesMap.get(event.trackEvent.metaId);
        if (model == null || model.metaId != event.trackEvent.metaId) {
            return null;
        }
        Map properties = event.getProperties();
        List<String> attrs = model.attrs;
        UbtSourceModel ubtSourceModel = new UbtSourceModel();
        ubtSourceModel.metaId = event.trackEvent.metaId;
        if (properties != null && attrs != null && !attrs.isEmpty()) {
            ubtSourceModel.props = new HashMap<>(8);
            for (String attr : attrs) {
                String value = (String) properties.get(attr);
                if (value != null) {
                    ubtSourceModel.props.put(attr, value);
                }
            }
        }
        return ubtSourceModel;
    }

    /**
     * Upload-event counterpart of onClickEvent that updates currentPage.traceInfo. Unlike the
     * click path, a listed non-click event can become the source itself, and shouldClearPrevSource
     * forces nextTraceId to null.
     */
    public void onUploadEvent(UploadEvent event) {
        if (event == null || event.metaId == 0 || currentPage == null) {
            return;
        }
        boolean isTraceOrClickMetaId = isTraceOrClickMetaId(event.metaId);
        String nextTraceId = null;
        if (isTraceOrClickMetaId) { // 必须是trace或者 click
            String newTraceId = event.props == null ? null : event.props.get("ubtTraceId");
            if (TextUtils.isEmpty(newTraceId) && !TextUtils.isEmpty(currentPage.pageName)) {
                newTraceId = getTraceIdFromEvent(pageInfos.get(currentPage.pageName), event);
            }
            nextTraceId = newTraceId;
        }
        if ("click".equals(event.serviceId) || "dialogClick".equals(event.serviceId)) { // 点击事件
            currentPage.traceInfo.nextClick = event.metaId;
        }

        // An event becomes its own source only when its metaId is listed, no source is pending,
        // and more than 100 ms have passed since the last source click; exactly 100 ms does not
        // qualify.
        if (ubtSourceMetaIds != null && ubtSourceMetaIds.contains(event.metaId)
                && currentPage.traceInfo.nextUbtSource == null
                && event.clientTime - lastClickTime > 100) { // 需要记录source
            event.isUbtSource = true;
        }
        if ("click".equals(event.serviceId) || "dialogClick".equals(event.serviceId)
                || event.isUbtSource) { // 根据serviceId和metaId判断是否记录source

            // nextTraceId is written before the 100 ms check below, so it changes even when that
            // check returns.
            currentPage.traceInfo.nextTraceId = isTraceOrClickMetaId && !event.shouldClearPrevSource ? nextTraceId : null;

            UbtSourceModel ubtSource = createUbtSourceFromUpload(event);
            // The 100 ms skip applies only to clicks; a flagged source event always yields a
            // non-null model, which replaces nextUbtSource.
            if ("click".equals(event.serviceId) || "dialogClick".equals(event.serviceId)) {
                if (ubtSource != null) {
                    lastClickTime = event.clientTime;
                } else {
                    // 如果是非ubt source事件，并且距离上次点击事件小于100ms，则不作为下次上报的source
                    if (event.clientTime - lastClickTime < 100) {
                        return;
                    }
                }
            }

            currentPage.traceInfo.nextUbtSource = ubtSource;
        }
    }

    /**
     * An event flagged isUbtSource is copied whole, with the model referencing the same props map
     * and carrying shouldClearPrevSource. Other events go through the same resource-map filtering
     * as createUbtSourceFromEvent.
     */
    public static UbtSourceModel createUbtSourceFromUpload(UploadEvent event) {
        if (event.isUbtSource) {
            UbtSourceModel model = new UbtSourceModel();
            model.metaId = event.metaId;
            model.props = event.props;
            model.shouldClearPrevSource = event.shouldClearPrevSource;
            return model;
        }

        ResouceModel model = ConfigDataModel.gResoucesMap.get(event.metaId);
        if (model == null || model.metaId != event.metaId) {
            return null;
        }
        Map<String, String> properties = event.props;
        List<String> attrs = model.attrs;
        UbtSourceModel ubtSourceModel = new UbtSourceModel();
        ubtSourceModel.metaId = event.metaId;
        if (properties != null && attrs != null && !attrs.isEmpty()) {
            ubtSourceModel.props = new HashMap<>(8);
            for (String attr : attrs) {
                String value = properties.get(attr);
                if (value != null) {
                    ubtSourceModel.props.put(attr, value);
                }
            }
        }

        return ubtSourceModel;
    }

    /**
     * Returns currentPage.newPageId when currentPage has a currPage set. Otherwise it returns the
     * newPageId of the newest stack entry with a non-empty currPage, or null if no entry has one.
     */
    public final synchronized String getCurrentPageId() {
        String pageId = null;
        if (TextUtils.isEmpty(currentPage.currPage)) {
            // 找到当前正在使用的页面
            for (Iterator<PageInfo> iterator = pageStack.descendingIterator(); iterator.hasNext(); ) {
                PageInfo pageInfo = iterator.next();
                if (pageInfo != null && !TextUtils.isEmpty(pageInfo.currPage)) {
                    pageId = pageInfo.newPageId;
                    break;
                }
            }
        } else {
            pageId = currentPage.newPageId;
        }
        return pageId;
    }

    /**
     * Copies traceInfo into the event from the page that owns it, without changing any page's
     * currPage. The metaId index is tried first; failing that, it uses the newest stack page whose
     * currPage equals the event's currPage prop. If neither matches, the event is left untouched.
     */
    public synchronized void fillTraceInfo(UploadEvent event) {
        if (event == null || event.props == null || pageStack.size() == 0) {
            return;
        }


        String currPage = event.props.get("currPage");
        if (currPage == null) {
            return;
        }
        /**
         * 根据metaId查找其所属的页面(pageInfo)，找到之后使用pageInfo中的traceInfo来填充event
         */
        String pageName = metaIdToPageName.get(event.metaId);
        if (pageName != null) {
            PageInfo pageInfo = pageInfos.get(pageName);
            if (pageInfo != null) {
                PageTraceInfo traceInfo = pageInfo.traceInfo;
                event.ubtPrevTraceId = traceInfo.prevTraceId;
                event.ubtTraceId = traceInfo.currTraceId;
                event.ubtSource = traceInfo.ubtSource;
                //此处PageInfo不赋值currPage
                recordPageMetaId(event, pageInfo);
                return;
            }
        }

        //在pageStack里面找，看是否有对应的currPage
        for (int i = pageStack.size() - 1; i >= 0; i--) {
            // Scans from newest to oldest, so when several pages share a currPage the most recent
            // one wins.
            PageInfo pageInfo = pageStack.get(i);
            if (!currPage.equals(pageInfo.currPage)) {
                continue;
            }
            PageTraceInfo traceInfo = pageInfo.traceInfo;
            event.ubtPrevTraceId = traceInfo.prevTraceId;
            event.ubtTraceId = traceInfo.currTraceId;
            event.ubtSource = traceInfo.ubtSource;
            recordPageMetaId(event, pageInfo);
            return;
        }

    }

    /**
     * Like fillTraceInfo, but it also binds the event's currPage to a page and publishes the event
     * to UploadEventHolder. The stack top always gets currPage first, even when the metaId index
     * then selects another page, which gets it too. A non-empty newPageId of the chosen page is
     * added to the event props.
     */
    public synchronized void applyPageEvent(UploadEvent event) {
        if (event == null || event.props == null || pageStack.size() == 0) {
            return;
        }

        String currPage = event.props.get("currPage");
        if (currPage == null) {
            return;
        }

        // Stored before any page lookup, so the holder receives every event that has props, a
        // currPage and a non-empty stack.
        UploadEventHolder.getInstance().setEvent(event);
        PageInfo page = pageStack.getLast();
        page.currPage = currPage;
        String pageName = metaIdToPageName.get(event.metaId);
        if (pageName != null) {
            page = pageInfos.get(pageName);
        }
        // Falls back to the stack top when the indexed name is no longer in pageInfos.
        if (page == null) {
            page = pageStack.getLast();
        }
        page.currPage = currPage;
        PageTraceInfo traceInfo = page.traceInfo;
        event.ubtPrevTraceId = traceInfo.prevTraceId;
        event.ubtTraceId = traceInfo.currTraceId;
        event.ubtSource = traceInfo.ubtSource;

        if (!TextUtils.isEmpty(page.newPageId)) {
            event.props.put("newPageId", page.newPageId);
        }
        recordPageMetaId(event, page);
    }

    /**
     * Makes the named page current. An unknown name becomes a virtual page derived from
     * currentPage via next, with the same activityName. Its parent is currentPage, or
     * currentPage's own parent when currentPage is virtual, so virtual pages do not nest. The
     * resulting currentPage is posted through TraceApi.
     */
    public void switchPage(String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        if (pageInfos.containsKey(pageName)) {
            currentPage = pageInfos.get(pageName);
        } else if (currentPage != null) {
            PageInfo pageInfo = currentPage.next(pageName, null);
            pageInfo.isVirtual = true;
            pageInfo.activityName = currentPage.activityName;
            pageInfo.parentPageInfo = currentPage.isVirtual ? currentPage.parentPageInfo : currentPage;
            pageInfos.put(pageName, pageInfo);
            currentPage = pageInfo;
        }
        TraceApi.getInstance().postEvent(currentPage);
    }

    /**
     * Indexes the metaId in both maps, but only for slipPage, pageview and pageExit events. A
     * metaId seen again under another page is repointed in metaIdToPageName.
     */
    public final void recordPageMetaId(UploadEvent event, PageInfo pageInfo) {
        if (event == null || pageInfo == null
                || PAGE_SERVICE_IDS == null
                || !PAGE_SERVICE_IDS.contains(event.serviceId)) {
            return;
        }
        int metaId = event.metaId;
        String pageName = pageInfo.pageName;
        if (pageName == null) {
            return;
        }
        metaIdToPageName.put(metaId, pageName);
        HashSet<Integer> ids = pageNameToMetaIds.get(pageName);
        if (ids == null) {
            ids = new HashSet<>();
            pageNameToMetaIds.put(pageName, ids);
        }
        ids.add(metaId);
    }

    /**
     * Returns the page indexed for the metaId, else the stack top, or null when the stack is
     * empty.
     */
    public final synchronized PageInfo findPageByMetaId(int metaId) {
        String pageName = metaIdToPageName.get(metaId);
        PageInfo pageInfo = (pageName != null) ? pageInfos.get(pageName) : null;
        return (pageInfo == null && !pageStack.isEmpty()) ? pageStack.getLast() : pageInfo;
    }

    /**
     * Each trace metaId gets one random UUID per page, created on first use and kept in the page's
     * traceIdMap for reuse. A click metaId is mapped through traceClickIdMap to its trace metaId
     * and resolved recursively, so the click shares that trace id. Other metaIds, or a null page,
     * give null.
     */
    public final String getTraceId(PageInfo pageInfo, int metaId) {
        if (pageInfo == null) {
            return null;
        }
        if (ConfigDataModel.traceMetaIdMap.containsKey(metaId)) {
            String traceId = pageInfo.traceIdMap.get(metaId);
            if (traceId == null) {
                traceId = UUID.randomUUID().toString();
                pageInfo.traceIdMap.put(metaId, traceId);
            }
            return traceId;
        } else if (ConfigDataModel.clickMetaIdMap.containsKey(metaId)) {
            int traceMetaId = ConfigDataModel.traceClickIdMap.get(metaId);
            return getTraceId(pageInfo, traceMetaId);
        }
        return null;
    }

    /**
     * A non-empty ubtTraceId already in the event props is returned as is; otherwise the page's
     * generated id is used.
     */
    public final String getTraceIdFromEvent(PageInfo pageInfo, UploadEvent event) {
        if (event == null) {
            return null;
        }
        String traceId = event.props != null ? event.props.get("ubtTraceId") : null;
        if (TextUtils.isEmpty(traceId)) {
            return getTraceId(pageInfo, event.metaId);
        }
        return traceId;
    }

    /**
     * Drops the page's metaId set and removes each of its metaIds from the reverse index.
     */
    public void removePageMetaIds(String pageName) {
        if (pageName == null) {
            return;
        }
        HashSet<Integer> ids = pageNameToMetaIds.remove(pageName);
        if (ids != null) {
            for (Integer metaId : ids) {
                metaIdToPageName.remove(metaId);
            }
        }
    }


    /**
     * Stamps an event with trace ids and a source taken from the best matching page. The indexed
     * page gives way to currentPage when it lacks a currPage or has the same currPage as
     * currentPage.
     */
    public void fillEventTrace(UploadEvent event) {
        PageInfo foundPage = findPageByMetaId(event.metaId);
        PageInfo pageToUse = foundPage;
        if (currentPage != null) {
            if (foundPage == null || foundPage.currPage == null) {
                pageToUse = currentPage;
            } else if (foundPage.currPage.equals(currentPage.currPage)) {
                pageToUse = currentPage;
            }
        }

        if (pageToUse == null || pageToUse.pageName == null) {
            return;
        }

        // For trace or click metaIds, the event starts a new step: its own trace id becomes
        // ubtTraceId and the page's current id becomes the previous one. Other events just inherit
        // the page's pair.
        boolean isTraceOrClickMetaId = isTraceOrClickMetaId(event.metaId);
        String traceId = pageToUse.traceInfo.currTraceId;
        String prevTraceId = pageToUse.traceInfo.prevTraceId;

        if (isTraceOrClickMetaId) { // 必须是trace或者 click
            String newTraceId = getTraceIdFromEvent(pageInfos.get(pageToUse.pageName), event);
            traceId = newTraceId;
            prevTraceId = pageToUse.traceInfo.currTraceId;
        }

        // With per-item propsM, only items lacking a ubtTraceId are filled and event.ubtTraceId is
        // left alone; ubtPrevTraceId is set in both cases.
        List<UploadEvent.PropsM> propsM = event.propsM;

        // 是否传入propsM，对应输出ubtTraceId的两个逻辑
        if (propsM != null) {
            for (UploadEvent.PropsM subProps : propsM) {
                if (subProps.ubtTraceId == null) {
                    subProps.ubtTraceId = traceId;
                }
            }
        } else {
            event.ubtTraceId = traceId;
        }
        event.ubtPrevTraceId = prevTraceId;
        // slipPage events keep whatever ubtSource they already carry.
        if (!"slipPage".equals(event.serviceId)) {
            event.ubtSource = pageToUse.traceInfo.ubtSource;
        }

        recordPageMetaId(event, pageToUse);

        // For slipPage and click, newPageId is added only when currentPage has one. The value
        // comes from getCurrentPageId, which may pick a stack page instead.
        if ("slipPage".equals(event.serviceId) || "click".equals(event.serviceId)) {
            if (currentPage != null && !TextUtils.isEmpty(currentPage.newPageId)) {
                String pageId = getCurrentPageId();
                event.props.put("newPageId", pageId);
            }
        }
    }


    /**
     * Ignores anything that is not a PageInfo. A non-singleton page whose name is already stacked
     * counts as a return: entries above its newest occurrence are popped, popped virtual pages
     * leave pageInfos, and nothing is pushed. Example: with stack A, B, C, pushing B leaves A, B.
     * Otherwise, a non-virtual page first pops trailing non-virtual pages that never got a
     * currPage, then is appended.
     */
    public synchronized void pushPage(Object page) {
        if (page == null || !(page instanceof PageInfo)) {
            return;
        }

        PageInfo pageInfo = (PageInfo) page;
        String pageName = pageInfo.pageName;
        if (!pageInfo.isFromSingleton) {
            int position = -1;
            for (int i = pageStack.size() - 1; i >= 0; i--) {
                String name = pageStack.get(i).pageName;
                // Calling equals on name requires every stacked page to have a non-null pageName.
                if (name.equals(pageName)) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) { // 从pageStack中删除其之后的页面，并删除对应的虚拟节点
                for (int j = pageStack.size() - 1; j > position; j--) {
                    PageInfo tmp = pageStack.removeLast();
                    if (tmp != null && tmp.isVirtual) { // 删除虚拟页面
                        String pageNameTmp = tmp.pageName;
                        if (pageNameTmp != null) {
                            pageInfos.remove(pageNameTmp);
                        }
                    }
                }
                return;
            }
        }
        while (pageStack.size() != 0 && !pageInfo.isVirtual) {
            PageInfo last = pageStack.getLast();
            if (!last.isVirtual && last.currPage == null) {
                pageStack.remove(last);
                Class clazz = last.clazz;
                if (clazz != null) {
                    closedPageClasses.add(clazz);
                }
            } else {
                break;
            }
        }

        pageStack.add(pageInfo);
    }


    /**
     * INSTANCE is built once when this holder class is initialized.
     */
    public static abstract class PageTrackerHolder {
        public static final PageTracker INSTANCE = new PageTracker();

        public static PageTracker getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Replaces the set by reference; null stops upload events from becoming their own source.
     */
    public void setUbtSourceMetaIds(HashSet metaIds) {
        ubtSourceMetaIds = metaIds;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
