package app.filter;

import logrecord.LogRecord;

/**
 * 日志过滤器接口：传入日志记录，判定是否接受。
 */
public interface LogFilter {
    /**
     * 判定是否接受该日志
     * @param record 日志记录
     * @return true 表示接受，false 过滤掉
     */
    boolean accept(LogRecord record);
}
