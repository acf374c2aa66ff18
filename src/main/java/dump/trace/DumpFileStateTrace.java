/*
 * Records the steps of building and uploading a log dump, and sends an APM event when a step
 * finishes or fails. startDump creates a DumpTrace under a time-based id. Callers then pair
 * onStart with onSuccess or onError for each step, all keyed by that id. Each DumpTrace keeps its
 * steps in order and treats the last one as current. The static flags decide whether tracing runs
 * at all, whether events go to Logger, whether misuse throws, and whether successful steps are
 * reported.
 */
package dump.trace;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import logging.XlogManager;

/**
 * 日志dump文件状态跟踪
 */
public abstract class DumpFileStateTrace {
    /**
     * 开关
     */
    public static boolean enabled = false;
    /**
     * 是否详细打印
     */
    public static boolean verbose = false;
    /**
     * 出错时是否抛异常
     */
    public static boolean throwOnError = false;
    /**
     * 是否上传
     */
    public static boolean uploadEnabled = true;

    /**
     * Counts every reportFinish call across all traces. Nothing in this class resets it.
     */
    public static int reportCount = 0;

    /**
     * The pattern has second precision, so two dumps started in the same second get the same id.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd_HH:mm:ss", Locale.getDefault());

    /**
     * Keyed by trace id. startDump and getTrace add entries, and nothing here removes them.
     */
    public static Map<String, DumpTrace> traces = new HashMap<>();

    public static String startDump() {
        String traceId = formatTraceId(System.currentTimeMillis());
        DumpTrace dumpTrace = new DumpTrace(traceId);
        // Any trace already stored under the same id is replaced.
        traces.put(traceId, dumpTrace);
        return traceId;

    }

    public static String formatTraceId(long time) {
        return "dump_trace_" + dateFormat.format(new Date(time));
    }

    /**
     * Creates and stores a trace on first use, so events for an id that startDump never issued
     * still get a trace.
     */
    public static DumpTrace getTrace(String traceId) {
        DumpTrace dumpTrace = traces.get(traceId);
        if (dumpTrace == null) {
            dumpTrace = new DumpTrace(traceId);
            traces.put(traceId, dumpTrace);
        }
        return dumpTrace;
    }

    /**
     * Fails and reports the current step. If no step was started, it logs and reports the error
     * directly under the given stepName.
     */
    public static void onError(String traceId, String stepName, int code, String errorMsg) {
        if (!enabled) {
            return;
        }
        DumpTrace dumpTrace = getTrace(traceId);
        Step lastStep = dumpTrace.currentStep();
        if (lastStep == null) {
            if (verbose) {
                Logger.e("DumpFileStateTrace", "onError " + traceId + ",step:" + stepName + ",code:" + code + ",msg:" + errorMsg);

            }
            // Throwing here skips the file log and the APM report below.
            if (throwOnError) {
                throw new RuntimeException("onError " + traceId + ",step:" + stepName + ",code:" + code + ",msg:" + errorMsg);

            }
            Logger.logToFile("onError " + traceId + ",step:" + stepName + ",code:" + code + ",msg:" + errorMsg);
            sendApmReport(stepName, dumpTrace.uploadKey, code, errorMsg);
        } else {
            // The report uses the current step's name, not stepName, and is sent even when
            // uploadEnabled is false.
            lastStep.fail(code, errorMsg);
            // Any error ends the whole trace.
            dumpTrace.markEnded();
            dumpTrace.reportFinish(lastStep.name(), code, errorMsg);
        }

    }

    /**
     * dump开始
     */
    public static void onStart(String traceId, String stepName, Object... startArgs) {
        if (!enabled) {
            return;
        }
        DumpTrace dumpTrace = getTrace(traceId);

        // A step still open when the next one starts is failed with code -2. With throwOnError
        // set, the exception means the new step is never added.
        if (!dumpTrace.isLastStepFinished()) {
            Step step = dumpTrace.currentStep();
            String msg = "dump step:" + step.name() + " not call finished";
            if (verbose) {
                Logger.e("DumpFileStateTrace", msg);
            }
            step.fail(-2, msg);
            if (throwOnError) {
                throw new RuntimeException(msg);

            }
            Logger.logToFile(msg);
        }

        Step step;
        // Only the name compress gets a CompressStep, which records file paths. Every other name
        // gets a plain NamedStep.
        if ("compress".equals(stepName)) {
            step = new CompressStep();
        } else {
            step = new NamedStep(stepName);
        }
        if (verbose) {
            Logger.d("DumpFileStateTrace", "onStart " + traceId + ",step:" + stepName);
        }
        step.start(startArgs);
        dumpTrace.addStep(step);
    }

    /**
     * dump 成功
     */
    public static void onSuccess(String traceId, String stepName, Object... results) {
        if (!enabled) {
            return;
        }
        DumpTrace dumpTrace = getTrace(traceId);
        // Finishes whichever step is current, whatever stepName is passed.
        Step last = dumpTrace.currentStep();
        if (last == null) {
            // Unlike in onError, the report is sent before the throwOnError check, so it goes out
            // even when that check throws.
            sendApmReport(stepName, dumpTrace.uploadKey, 0, null);
            if (verbose) {
                Logger.e("DumpFileStateTrace", "onSuccess " + traceId + ",step:" + stepName + ",not call start");
            }
            if (throwOnError) {
                throw new RuntimeException("onSuccess " + traceId + ",step:" + stepName + ",not call start");

            }
            Logger.logToFile("onSuccess " + traceId + ",step:" + stepName + ",not call start");

        } else {
            // For a logupload step, a String first result becomes the trace's uploadKey before
            // reportFinish runs, so this report and later ones carry it.
            if ("logupload".equals(last.name()) && results != null && results.length > 0) {
                if (results[0] instanceof String) {
                    dumpTrace.uploadKey = (String) results[0];
                }
            }
            // A merge step ends the trace.
            if ("merge".equals(last.name())) {
                dumpTrace.markEnded();
            }
            last.finish(results);
            if (uploadEnabled) {
                // Successful steps are reported too, with the code 0 that finish set.
                dumpTrace.reportFinish(last.name(), last.getCode(), last.getErrorMsg());
            }
            if (verbose) {
                Logger.d("DumpFileStateTrace", "onSuccess dumpTraceId:" + traceId + ",step:" + stepName);
            }
        }


    }

    /**
     * Builds a JSON event with the step, the upload key, the code as a string, the message and the
     * current time, and logs it through XlogManager under apm and appData. A null stepName leaves
     * out the step entry.
     */
    public static void sendApmReport(String stepName, String uploadKey, int code, String msg) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", "4");
        Map<String, String> logInfo = new HashMap<>();
        if (stepName != null) {
            logInfo.put("step", stepName);
        }
        logInfo.put("uploadKey", uploadKey);
        logInfo.put("code", Integer.toString(code));
        logInfo.put("msg", msg);
        data.put("logInfo", logInfo);
        data.put("time", String.valueOf(System.currentTimeMillis()));
        XlogManager.logEvent("apm", "appData", new Gson().toJson(data));
    }

    /**
     * dump过程步骤
     */
    public interface Step {
        /**
         * 步骤名称
         */
        String name();

        void start(Object... startArgs);

        void finish(Object... results);

        boolean isFinished();

        int getCode();

        String getErrorMsg();

        void fail(int code, String errorMsg);
    }

    public static abstract class BaseStep implements Step {
        public long startTime;
        public long endTime;
        public Object[] results;
        /**
         * Stays -1 until finish sets 0 or fail sets the given error code.
         */
        public int code = -1;
        public String errorMsg;
        public boolean finished;

        @Override
        public boolean isFinished() {
            return finished;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public void finish(Object... results) {
            // Both finish and fail set finished, and either one closes the step for
            // isLastStepFinished.
            this.finished = true;
            this.results = results;
            endTime = System.currentTimeMillis();
            code = 0;

        }

        @Override
        public void fail(int code, String errorMsg) {
            this.finished = true;
            endTime = System.currentTimeMillis();
            this.code = code;
            this.errorMsg = errorMsg;
        }

        @Override
        public String getErrorMsg() {
            return errorMsg;
        }

        public int getCostMillis() {
            // Returns 0 while the step has not ended. Otherwise it returns the elapsed
            // milliseconds narrowed to int; for example, a start of 1000 and an end of 1450 give
            // 450.
            if (endTime == 0) {
                return 0;
            }
            return (int) (endTime - startTime);
        }
    }

    public static class NamedStep extends BaseStep {
        public Object[] startArgs;
        public String stepName;

        public NamedStep(String stepName) {
            this.stepName = stepName;
        }

        @Override
        public void start(Object... startArgs) {
            this.startArgs = startArgs;

            startTime = System.currentTimeMillis();
        }

        @Override
        public String name() {
            return stepName;
        }

        @Override
        public String toString() {
            return stepName + "{step=" + stepName + ",startArgs=" + Arrays.toString(startArgs) + ", results=" + Arrays.toString(results) + ", code=" + code + ", errorMsg='" + errorMsg + '\'' + ", cost=" + getCostMillis() + '}';
        }
    }

    public static class CompressStep extends NamedStep {
        public CompressInfo compressInfo = new CompressInfo();

        public CompressStep() {
            super("compress");
        }


        @Override
        public void finish(Object... results) {
            super.finish(results);
            // Only a File first result fills in the zip path and length. Any other result leaves
            // compressInfo unchanged.
            if (results != null && results.length > 0) {
                if (results[0] instanceof File) {
                    File file = (File) results[0];
                    compressInfo.targetZipPath = file.getAbsolutePath();
                    compressInfo.targetZipLength = file.length();
                }
            }
        }

        @Override
        public void start(Object... startArgs) {
            super.start(startArgs);
            if (startArgs != null && startArgs.length > 0) {
                // A String first argument is taken as otherPath.
                if (startArgs[0] instanceof String) {
                    compressInfo.otherPath = (String) startArgs[0];
                }
            }

        }

        @Override
        public String toString() {
            return "compress{name='" + stepName + '\'' +
                    ", files=" + compressInfo +
                    ", startArgs=" + Arrays.toString(startArgs) +
                    ", results=" + Arrays.toString(results) +
                    ", code=" + code +
                    ", errorMsg='" + errorMsg + '\'' +
                    ", cost=" + getCostMillis() +
                    '}';
        }
    }

    /**
     * Holds the paths and zip size gathered by CompressStep, which its toString prints.
     */
    public static class CompressInfo {
        public String otherPath;
        public String targetZipPath;
        public long targetZipLength;

        @Override
        public String toString() {
            return "{" +
                    "otherPath='" + otherPath + '\'' +
                    ", targetZipPath='" + targetZipPath + '\'' +
                    ", targetZipLength=" + targetZipLength +
                    '}';
        }
    }

    public static class DumpTrace {
        public String traceId;
        // 上传文件的key
        public String uploadKey;
        public LinkedList<Step> steps = new LinkedList<>();

        public long startTime;
        public long endTime;

        public DumpTrace(String traceId) {
            this.traceId = traceId;
            startTime = System.currentTimeMillis();
        }

        public void addStep(Step step) {
            steps.add(step);
        }

        public void markEnded() {
            endTime = System.currentTimeMillis();
        }

        /**
         * peekLast gives null on an empty list, which onError and onSuccess treat as no step
         * started.
         */
        public Step currentStep() {
            return steps.peekLast();
        }

        /**
         * An empty trace counts as finished, so the first onStart passes without failing anything.
         */
        public boolean isLastStepFinished() {
            if (steps.isEmpty()) {
                return true;
            }
            Step lastStep = steps.getLast();
            return lastStep != null && lastStep.isFinished();
        }

        /**
         * Sends through reportFailure whatever the code is, so successes go this way as well as
         * failures.
         */
        public void reportFinish(String stepName, int code, String msg) {
            reportCount++;
            DumpFileStateTrace.reportFailure(stepName, uploadKey, code, msg);
        }
    }

    /**
     * Forwards its arguments unchanged to sendApmReport.
     */
    public static void reportFailure(String step, String uploadKey, int code, String msg) {
        sendApmReport(step, uploadKey, code, msg);
    }
}
