/*
 * Carries a failed request from ReportClient.scheduleRetry until the main-thread handler runs it,
 * then resubmits it on the thread pool.
 */
package app.net;

import app.xuid.util.ThreadPool;
import app.xuid.util.Logger2;

import java.util.Map;

public final class RetryRunnable implements Runnable {
    public final int delaySeconds;
    public final byte[] body;
    public final Map headers;
    public final String path;
    public final String url;

    public RetryRunnable(Map headers, byte[] body, String url, String path, int delaySeconds) {
        this.headers = headers;
        this.body = body;
        this.url = url;
        this.path = path;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public void run() {
        // A null field drops the retry silently.
        if (this.headers != null && this.body != null && this.url != null && this.path != null) {

            // 5秒后的重试失败时再于30秒后重试一次
            int delay = this.delaySeconds == 5 ? 30 : -1;

            ThreadPool.executor.execute(() -> ReportClient.sendRequest(this.headers, this.body, this.url, this.path, delay));
            Logger2.debug(ReportClient.TAG, this.delaySeconds + "s later retry, url: " + this.url);
        }
    }
}
