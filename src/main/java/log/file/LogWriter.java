/*
 * A single sink that receives text messages one string at a time.
 */
package log.file;

/**
 * 日志内部状态的输出口 (file cleanup reports)
 */
public interface LogWriter {
    void write(String msg);
}
