package log.format;

/**
 * 日志格式化器, held by LogConfig.
 */
public interface LogFormatter {
}
