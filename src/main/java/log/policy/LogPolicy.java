/*
 * The contract a log policy implements: storage switches, the two directory paths, line writes,
 * real-time entries and the hand-off of ready files.
 */
package log.policy;

import java.util.List;

import logging.XlogManager;

/**
 * 日志落盘与上报策略
 */
public interface LogPolicy {
    boolean isStorageEnabled();

    boolean isAllowed();

    String getXlogPath();

    String getXloggoPath();

    void write(String type, String subType, String content);

    void writeRealtime(XlogManager.LogEntry entry);

    void onFilesReady(List files);
}
