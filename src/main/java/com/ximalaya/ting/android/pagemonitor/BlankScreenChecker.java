/*
 * Repeatedly screenshots a view and decides whether it still looks blank, reporting the outcome
 * through MonitorCallback. Each pass of run() posts the capture to the handler and blocks on a
 * latch until it finishes. It then shrinks the shot by MonitorConfig.scaleDivisor, lets
 * detectBlank pick rows or columns by the mode bits, and has checkPixels count colors on each
 * line. A near-uniform result disables the drawing cache and loops after sleepMillis. A varied
 * result fires onCapture, while a timeout, a lost or invisible view or a missing screenshot ends
 * the loop with onTimeout or onError.
 */
package com.ximalaya.ting.android.pagemonitor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Debug;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.ximalaya.ting.android.xmutil.UiUtil;
import com.ximalaya.ting.android.xmutil.log.LogManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 白屏检测核心类，进行白屏检测，调用具体方案
 * @hide
 */
public class BlankScreenChecker implements Runnable {

    //调试用
    public boolean debugEnabled;
    public Paint debugPaint;
    /**
     * debugBitmap is an ARGB copy of the sampled image that drawDebugLine marks. It is recycled at
     * the top of every pass and rebuilt from the new sample.
     */
    public Bitmap debugBitmap;
    public Canvas debugCanvas;
    /**
     * One dp in pixels; the debug drawing shifts each scan line's endpoints by a fraction of it
     * around the scanned row or column.
     */
    public static final float lineWidthPx = UiUtil.dp2px(1.0F);

    //检测结束后，则为true
    public boolean stopped;
    public MonitorCallback callback;
    /**
     * Runs the view capture and the drawing-cache reset; run() waits on each posted task with a
     * latch, so run() must not execute on this handler's own thread, or the posted task could
     * never run.
     */
    public Handler handler;
    //超时时间
    public long timeoutMillis = 5000L;
    //线程循环检测时间
    public int sleepMillis = 200;
    //开始时间
    public long startTime = System.currentTimeMillis();
    //自动回收
    public boolean autoRecycle = false;
    //检测中
    public boolean checking;
    //截图
    public Bitmap screenshot;
    //采样图
    public Bitmap sampledBitmap;
    //目标界面
    public final WeakReference viewRef;
    //阈值
    public float threshold = 0.95F;
    //检测模式
    public int mode = 1;

    /**
     * Color-to-count table reused by every checkPixels call and cleared first, so counts never
     * carry over from one line to the next.
     */
    public SparseIntArray pixelCounts;

    public final StringBuilder logBuilder;

    /**
     * Set on timeout and just before onCapture; CheckerTimeSource reads it.
     */
    public long lastCaptureTime;

    public AtomicInteger invisibleCount = new AtomicInteger(0);

    /**
     * Set at the top of each pass and cleared on timeout, cancel, lost or invisible view, a
     * content result or an exception.
     */
    public boolean isChecking() {
        return checking;
    }

    /**
     * The view is held only weakly, so the page can be garbage-collected while a check runs; run()
     * then reports error -1003. The paint is red for the debug scan lines.
     */
    public BlankScreenChecker(View view, MonitorCallback callback, Handler handler) {
        viewRef = new WeakReference<>(view);
        this.logBuilder = new StringBuilder();
        this.callback = callback;
        this.handler = handler;

        debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        debugPaint.setColor(Color.RED);
        invisibleCount.set(0);
    }


    //切图
    public static Bitmap captureView(View view, final int width, final int height) {
        // Fallback capture that draws the whole view into a new RGB_565 bitmap of the given size,
        // a format with no alpha channel.
        Bitmap viewBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        view.draw(new Canvas(viewBmp));
        return viewBmp;
    }


    /**
     * Does nothing unless debugging is on and a debug canvas exists for this pass. With drawLine
     * true it draws one line between the given points; with false it washes the whole image in a
     * translucent dark tint, marking that every pixel was scanned.
     */
    public final void drawDebugLine(float startX, float startY, float stopX, float stopY, boolean drawLine) {
        if (!debugEnabled || debugCanvas == null) {
            return;
        }
        LogManager.getInstance().info("XmPageMonitor", "更新调试图");
        if (drawLine) {
            debugCanvas.drawLine(startX, startY, stopX, stopY, debugPaint);
        } else {
            debugCanvas.drawColor(Color.parseColor("#50000000"));
        }
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Returns true as soon as any scanned line is varied enough to count as content, and false
     * only if every selected line is near-uniform. The full scan runs only when checkMode equals
     * 0x1000000 exactly. Otherwise each bit picks one line: 0x1 middle column, 0x1000 middle row,
     * 0x10 column at a quarter width, 0x10000 row at a quarter height, 0x100 column at three
     * quarters, 0x100000 row at three quarters. The default 0x00010001 scans the middle column and
     * the quarter-height row.
     */
    public final boolean detectBlank(Bitmap bitmap, final int checkMode) {
        if (checkMode == 0x1000000) {//全量遍历像素点
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawDebugLine(0, 0, bitmap.getWidth(), sampledBitmap.getHeight(), false);
            if (checkPixels(pixels)) {
                return true;
            }
            return false;
        } else {
            // Column samples share this height-sized buffer and overwrite it in turn; row samples
            // use width-sized arrays.
            int[] pixels = new int[bitmap.getHeight()];
            int[] horizontalPixels = new int[bitmap.getWidth()];
            if ((checkMode & 0x1) != 0) {
                //垂直检测-------
                //采集当前界面所有y轴上的点颜色信息,中间位置上
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    pixels[y] = bitmap.getPixel(bitmap.getWidth() / 2, y);
                }
                drawDebugLine((bitmap.getWidth() - lineWidthPx) / 2, 0, (bitmap.getWidth() + lineWidthPx) / 2, sampledBitmap.getHeight(), true);
                //判定y轴方向单一颜色占总像素点的百分比.大于给定阈值，则认为截屏错误。
                if (checkPixels(pixels)) {
                    return true;
                }
            }
            if ((checkMode & 0x1000) != 0) {    //水平检测
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    horizontalPixels[x] = bitmap.getPixel(x, bitmap.getHeight() / 2);
                }
                drawDebugLine(0, (bitmap.getHeight() - lineWidthPx) / 2, bitmap.getWidth(), (bitmap.getHeight() + lineWidthPx) / 2, true);
                //判定x轴方向单一颜色占总像素点的百分比.大于给定阈值，则认为截屏错误。
                if (checkPixels(horizontalPixels)) {
                    return true;
                }
            }
            if ((checkMode & 0x10) != 0) {   //垂直检测-左边
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    pixels[y] = bitmap.getPixel(bitmap.getWidth() / 4, y);
                }
                drawDebugLine((bitmap.getWidth() - lineWidthPx) / 4, 0, (bitmap.getWidth() + lineWidthPx) / 4, bitmap.getHeight(), true);
                if (checkPixels(pixels)) {
                    return true;
                }
            }
            if ((checkMode & 0x10000) != 0) {   //水平检测-上边
                int[] quadPixels = new int[bitmap.getWidth()];
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    quadPixels[x] = bitmap.getPixel(x, bitmap.getHeight() / 4);
                }
                drawDebugLine(0, (bitmap.getHeight() - lineWidthPx) / 4, bitmap.getWidth(), (bitmap.getHeight() + lineWidthPx) / 4, true);
                if (checkPixels(quadPixels)) {
                    return true;
                }
            }
            if ((checkMode & 0x100) != 0) {
                //垂直检测-右边
                //采集当前界面所有y轴上的点颜色信息,3/4宽度位置上
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    // Column index is w/2 + w/4; for w = 216 that is 108 + 54 = 162, three
                    // quarters of the way across.
                    pixels[y] = bitmap.getPixel(bitmap.getWidth() / 2 + bitmap.getWidth() / 4, y);
                }
                drawDebugLine((bitmap.getWidth() * 3 - lineWidthPx) / 4, 0, (bitmap.getWidth() * 3 + lineWidthPx) / 4, bitmap.getHeight(), true);
                //判定y轴方向单一颜色占总像素点的百分比.大于给定阈值，则认为截屏错误。
                if (checkPixels(pixels)) {
                    return true;
                }
            }
            if ((checkMode & 0x100000) != 0) {
                //水平检测-下边
                //采集当前界面所有x轴上的点颜色信息,3/4高度位置上
                int[] pixelss = new int[bitmap.getWidth()];
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    pixelss[x] = bitmap.getPixel(x, bitmap.getHeight() * 3 / 4);
                }

                //判定x轴方向单一颜色占总像素点的百分比.大于给定阈值，则认为截屏错误。
                drawDebugLine(0, (bitmap.getHeight() * 3 - lineWidthPx) / 4, bitmap.getWidth(), (bitmap.getHeight() * 3 + lineWidthPx) / 4, true);
                if (checkPixels(pixelss)) {
                    return true;
                }
            }

        }
        return false;
    }



    /**
     * Decides whether one line of pixels holds content: true when pixels other than the most
     * frequent color exceed the (1 - threshold) share, false when one color dominates.
     */
    public final boolean checkPixels(int[] arr) {
        // With 384 pixels and threshold 0.95 this is about 19.2, so a 20th off-color pixel makes
        // the line count as content. A threshold of 1 gives 0, so any second color does.
        float thresholdVal = arr.length * (1 - threshold);
        if (pixelCounts == null) {
            pixelCounts = new SparseIntArray();
        } else {
            pixelCounts.clear();
        }
        int maxCount = 0;
        final int checkLen = arr.length;
        int startIndex = 0;
        while (startIndex < checkLen) {
            int pixel = arr[startIndex++];
            int count = pixelCounts.get(pixel);
            pixelCounts.put(pixel, ++count);
            if (maxCount < count) {
                maxCount = count;
            }
            // This is the prefix length minus the running top count, so it can pass the limit
            // early. For example, if the first 20 pixels are all different colors, maxCount is 1
            // and otherCount reaches 20 > 19.2 before the dominant color has shown up.
            int otherCount = startIndex - maxCount;
            if (otherCount > thresholdVal) {
                LogManager.getInstance().info("XmPageMonitor", "总像素点：" + arr.length + "，当前其他像素点：" + otherCount + "，目标阈值高于： " + thresholdVal);

                return true;
            }
        }

        // After a full pass with no early exit, n - maxCount is at most n(1 - threshold), which
        // matches maxCount >= n * threshold up to float rounding, so this normally takes the false
        // branch.
        if (maxCount < arr.length * threshold) {
            LogManager.getInstance().info("XmPageMonitor", "讲道理不应该");
            return true;
        } else {
            LogManager.getInstance().info("XmPageMonitor", "总像素点：" + arr.length + "，当前其他像素点：" + (startIndex - maxCount) + "，目标阈值高于： " + thresholdVal);
            return false;
        }
    }

    public Bitmap getSampledBitmap() {
        return sampledBitmap;
    }

    public int getDurationMillis() {
        // Time from startTime to the last recorded capture or timeout, clamped at 0. Before either
        // is recorded, lastCaptureTime is 0, so the difference is negative and 0 is returned.
        return (int) Math.max(lastCaptureTime - startTime, 0);
    }

    public long getLastCaptureTime() {
        return lastCaptureTime;
    }

    public View getView() {
        if (viewRef != null) {
            return (View) viewRef.get();
        }
        return null;
    }

    public final long getNativeMemoryMb() {
        // Native heap in use, truncated to whole MiB: 52,428,800 bytes gives 50.
        long nativeMem = (Debug.getNativeHeapSize() - Debug.getNativeHeapFreeSize());
        return nativeMem / (1024 * 1024);
    }

    public String getLog() {
        return logBuilder.toString();
    }

    @Override
    public void run() {
        // The log covers only the current run; each pass appends its capture and detection times.
        logBuilder.setLength(0);
        while (!stopped) {
            checking = true;
            try {
                // The timeout is measured from startTime, which defaults to construction time
                // rather than to when run() starts.
                if (System.currentTimeMillis() - startTime > timeoutMillis) {
                    LogManager.getInstance().debug("XmPageMonitor", "checkTimeOut");
                    logBuilder.append("checkTimeOut");
                    lastCaptureTime = System.currentTimeMillis();
                    checking = false;
                    if (callback != null) {
                        callback.onTimeout();
                    }
                    return;
                } else {
                    recycleDebugBitmap();
                    // The previous pass's screenshot is recycled only when autoRecycle is set; by
                    // default it is kept.
                    if (screenshot != null && !screenshot.isRecycled() && autoRecycle) {
                        screenshot.recycle();
                        screenshot = null;
                    }
                    //清除回收的对象
                    if (screenshot != null && !screenshot.isRecycled() && autoRecycle) {
                        screenshot.recycle();
                        screenshot = null;
                    }
                    // The finally countDown in the posted task releases this wait even when the
                    // capture throws.
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LogManager.getInstance().info("XmPageMonitor", "开始截屏..... sInVisibleTimeThreshold = " + MonitorConfig.maxInvisibleCount);
                                final long start = System.currentTimeMillis();
                                final View view = (View) viewRef.get();
                                if (view == null) {
                                    stopped = true;
                                    checking = false;
                                    if(callback != null){
                                        callback.onError(-1003, "view is null");
                                    }
                                } else if (!view.getGlobalVisibleRect(new Rect())) {
                                    stopped = true;
                                    checking = false;
                                    LogManager.getInstance().info("XmPageMonitor", "view is not visible！！！");
                                    if (callback != null) {
                                        callback.onError(-1003, "view is invisibility");
                                    }
                                } else {
                                    // The drawing cache is enabled here and disabled again after a
                                    // uniform result, so the next pass rebuilds it instead of
                                    // reusing the old image.
                                    view.setDrawingCacheEnabled(true);
                                    screenshot = view.getDrawingCache();
                                    LogManager.getInstance().debug("XmPageMonitor", "load from drawing cache ");
                                    // When the cache yields no bitmap, the view is drawn into a
                                    // screen-sized bitmap instead.
                                    if (screenshot == null) {
                                        //缓存为空时手动绘制view
                                        screenshot = captureView(view, UiUtil.getScreenWidth(), UiUtil.getScreenHeight());
                                        LogManager.getInstance().debug("XmPageMonitor", "load from covert view ");
                                    }
                                    logBuilder.append("截屏耗时").append(System.currentTimeMillis() - start).append(";");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                countDownLatch.countDown();
                            }

                        }
                    });
                    countDownLatch.await();
                    // The posted task may have set stopped after reporting a lost or invisible
                    // view, or stop() may have been called; either way the loop ends without a
                    // further callback.
                    if (stopped) {
                        checking = false;
                        LogManager.getInstance().info("XmPageMonitor", "取消检测");
                        return;
                    } else {
                        View view = (View) viewRef.get();
                        // The view counts as invisible only when it is detached, its window is not
                        // visible and it is not shown. This loop never resets invisibleCount, so
                        // the retries (10 by default) are shared across the whole run, each
                        // costing sleepMillis.
                        if(MonitorConfig.maxInvisibleCount > 0 && view != null && !ViewCompat.isAttachedToWindow(view)
                                && view.getWindowVisibility() != View.VISIBLE && !view.isShown()){
                            if(invisibleCount.get() < MonitorConfig.maxInvisibleCount){
                                LogManager.getInstance().info("XmPageMonitor", "view 不可见 在阈值内 继续循环");
                                invisibleCount.addAndGet(1);
                                Thread.sleep(sleepMillis);
                                continue;
                            }else{
                                stopped = true;
                                checking = false;
                                LogManager.getInstance().info("XmPageMonitor", "view 不可见 超过阈值 上报错误");
                                if(callback != null){
                                    callback.onError(-1003, "view is invisibility new");
                                }
                                return;
                            }
                        }
                    }


                    // Both sides are divided by MonitorConfig.scaleDivisor with integer division:
                    // 1080x1920 at 5 becomes 216x384, cutting the pixels scanned per line by five.
                    if (screenshot != null && !screenshot.isRecycled()) {

                        //开始检测
                        final long internalStart = System.currentTimeMillis();
                        //按比例缩小后采样
                        sampledBitmap = Bitmap.createScaledBitmap(screenshot, screenshot.getWidth() / MonitorConfig.scaleDivisor, screenshot.getHeight() / MonitorConfig.scaleDivisor, false);
                        // The debug image is created once per pass, because recycleDebugBitmap
                        // clears it at the top of each pass.
                        if (debugBitmap == null && sampledBitmap != null && debugEnabled) {
                            LogManager.getInstance().info("XmPageMonitor", "生成调试图完成");
                            debugBitmap = Bitmap.createBitmap(sampledBitmap.getWidth(), sampledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            debugCanvas = new Canvas(debugBitmap);
                            debugCanvas.drawBitmap(sampledBitmap, 0, 0, debugPaint);
                        }
                        LogManager.getInstance().info("XmPageMonitor", "生成采样图完成");
                        boolean result = detectBlank(sampledBitmap, mode);
                        long time = System.currentTimeMillis() - internalStart;
                        LogManager.getInstance().info("XmPageMonitor", "检测结束，结果:" + result + ",开销：" + (time) + ",检测模式:" + mode + ",内存:" + getNativeMemoryMb());
                        logBuilder.append("检测耗时").append(time).append(";");
                        // Near-uniform means the page still looks blank, so the drawing cache is
                        // turned off on the handler thread so that the next pass captures a fresh
                        // image, then the loop waits sleepMillis. A missing view makes the posted
                        // task throw; the exception is caught and the latch still counts down.
                        if (!result) {
                            final CountDownLatch latch = new CountDownLatch(1);
                            //继续检测,恢复缓存，重新截屏
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final View view = (View) viewRef.get();
                                        view.setDrawingCacheEnabled(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        latch.countDown();
                                    }
                                }
                            });
                            latch.await();
                            Thread.sleep(sleepMillis);
                        } else {
                            // Content was found, so the loop ends. When a callback is set,
                            // lastCaptureTime is recorded just before onCapture, and with
                            // debugging on getSampledBitmap returns the marked debug image instead
                            // of the plain sample.
                            checking = false;
                            if (debugEnabled && debugBitmap != null) {
                                sampledBitmap = debugBitmap;
                            }
                            if (callback != null) {
                                lastCaptureTime = System.currentTimeMillis();
                                callback.onCapture(new CheckerTimeSource(this));
                            }
                            //正常退出
                            return;
                        }

                    } else {
                        // No usable screenshot ends the run with -1002.
                        if (callback != null) {
                            callback.onError(-1002, "checkBitmap source error");
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                // Any exception, including an interrupt while waiting, reports -1004 but does not
                // end the loop; the next pass retries until timeout or stop.
                e.printStackTrace();
                checking = false;
                if (callback != null) {
                    callback.onError(-1004, "checkBitmap error:" + e.getMessage());
                }
                //异常后继续循环检测
            }
        }
    }

    /**
     * Acts only while debugging is enabled.
     */
    public final void recycleDebugBitmap() {
        if (debugEnabled && debugBitmap != null) {
            debugBitmap.recycle();
            debugBitmap = null;
        }
    }

    public void setSleepMillis(int sleepMillis) {
        this.sleepMillis = sleepMillis;
    }

    /**
     * Threshold is the share one color must reach for a line to count as blank; values within 0 to
     * 1 keep the limit in checkPixels non-negative.
     */
    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    /**
     * See detectBlank for the meaning of the mode bits.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Moves the origin for both the timeout and getDurationMillis.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

}
