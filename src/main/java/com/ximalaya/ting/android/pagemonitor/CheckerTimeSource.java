/*
 * Adapts a BlankScreenChecker to TimeSource by reading its last capture time afresh on each call.
 */
package com.ximalaya.ting.android.pagemonitor;

/**
 * 提供检测器记录的截屏时间
 *
 */
public class CheckerTimeSource implements TimeSource {

    public BlankScreenChecker checker;

    public CheckerTimeSource(BlankScreenChecker checker) {
        this.checker = checker;
    }

    @Override
    public long getTimeMillis() {
        return checker.getLastCaptureTime();
    }
}
