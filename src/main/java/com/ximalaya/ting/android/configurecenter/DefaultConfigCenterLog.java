/*
 * Forwards each log call to XlogManager as one entry made from tag and message with all of ext's
 * pairs added.
 */
package com.ximalaya.ting.android.configurecenter;

import logging.XlogManager;

import java.util.Map;

class DefaultConfigCenterLog implements IConfigCenterLog {
    public DefaultConfigCenterLog() {
    }

    @Override
    public void onLog(String tag, String msg, Map<String, Object> ext) {
        XlogManager.writeEntry(XlogManager.LogEntry.create(tag, msg).addAll(ext));
    }
}
