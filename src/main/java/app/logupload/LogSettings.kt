package app.logupload

/**
 * 日志上传的设置（XlogContext.getConfig 的类型）
 */
class LogSettings
