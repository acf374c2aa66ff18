/*
 * Deduplicates trace upload events. shouldUpload returns false for an event whose content was
 * already seen under the same key. For an event with several propsM entries, it strips the entries
 * already seen. Seen content is recorded per key in sentKeys as the JSON string of an EventKey
 * built from the event's identifying fields and one properties map. Events pass unfiltered when
 * the key is empty, the trace configuration is missing or uploading is disabled.
 */
package app.trace;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.trace.config.TraceApi;

public abstract class EventFilter {

  public static final String[] IGNORED_PAGES = new String[] {
    "com.ximalaya.ting.android.main.fragment.find.vip.VipFragment",
    "com.ximalaya.ting.android.main.fragment.quality.QualityAlbumFragment",
  };
  /**
   * Maps each key to a map of the dedupe strings already accepted for it. Only the keys of the
   * inner map matter; the values are empty strings.
   */
  public static Map sentKeys = new ConcurrentHashMap<>();

  public static Gson gson = new GsonBuilder().create();

  public static String lastKey = "";

  public static volatile int eventCounter = 0;

  public static boolean shouldUpload(String key, UploadEvent event) {
    if (TextUtils.isEmpty(key)) {
      return true;
    }

    if (
      TraceApi.getInstance().getTraceConfig() == null ||
      !TraceApi
        .getInstance()
        .isUploadEnabled()
    ) {
      return true;
    }

    Map existingEntry = (Map) sentKeys.get(key);
    if (existingEntry == null) {
      existingEntry = new ConcurrentHashMap<>();
      sentKeys.put(key, existingEntry);
    }

    int eventsCount1;
    if (
      event.propsM != null && !event.propsM.isEmpty()
    ) {
      eventsCount1 = event.propsM.size();
      List<UploadEvent.PropsM>
        eventsList =
        new ArrayList<>();

      // Walks propsM from last to first, so the entries that are kept end up in reverse of their
      // original order.
      for (
        int i = eventsCount1 - 1;
        i >= 0;
        --i
      ) {
        UploadEvent.PropsM currentEntry =
          event.propsM.get(i);
        boolean test =
          tryAddKey(
            existingEntry,
            event,
            currentEntry.props
          );
        if (test) {
          eventsList.add(currentEntry);
        }
      }

      // If every entry was a duplicate the whole event is dropped. Otherwise the event is changed
      // in place to carry only the new entries.
      if (eventsList.isEmpty()) {
        return false;
      } else {
        event.propsM = eventsList;
      }
    } else {
      // An event with neither propsM nor props passes without being recorded.
      if (event.props != null) {
        return tryAddKey(
          (Map) existingEntry,
          event,
          event.props
        );
      }

    }

    return true;
  }

  public static boolean tryAddKey(
    Map existingEntry,
    UploadEvent event,
    Map eventProps
  ) {
    EventKey eventKey = EventKey.from(event, eventProps);
    String dedupeString = eventKey.toDedupeString();
    // An empty dedupe string, which is what a failed serialization produces, counts as a
    // duplicate, so that content is suppressed.
    if (
      !TextUtils.isEmpty(dedupeString) &&
      !existingEntry.containsKey(dedupeString)
    ) {
      // Recording on acceptance means a second identical entry is rejected, even when it comes
      // within the same event.
      existingEntry.put(dedupeString, "");
      return true;
    } else {
      return false;
    }
  }

  public static String toJson(Object obj) {
    if (obj == null) {
      return null;
    } else {
      try {
        return gson.toJson(obj);
      } catch (Exception ex) {
        ex.printStackTrace();
        return null;
      }
    }
  }

  public static class EventKey {

    public int metaId;
    public String key;
    public Map extraProps;
    public int messageType;
    public boolean manual;
    public String serviceId;

    public EventKey() {}

    public static EventKey from(
      UploadEvent event,
      Map eventProps
    ) {
      EventKey eventKey = new EventKey();
      eventKey.manual = event.isManual;
      eventKey.key = event.key;
      eventKey.metaId = event.metaId;
      eventKey.messageType = event.mt;
      eventKey.serviceId = event.serviceId;
      if (eventProps != null) {
        eventKey.extraProps =
          new HashMap(eventProps);
        // The map is copied before exploreType is removed, so the event's own map is left
        // unchanged. Content differing only in exploreType dedupes as equal.
        eventKey.extraProps.remove("exploreType");
      }

      return eventKey;
    }

    public String toDedupeString() {
      // Two EventKeys count as the same when their Gson JSON strings are equal, which covers all
      // six fields including the props map.
      return EventFilter.toJson(this);
    }
  }
}
