/*
 * Holds the logging settings that XlogManager.getCurrentConfig hands out: a storage directory,
 * switches for encryption, upload, logging, console and cache, a formatter, a policy, a writer, a
 * size cap and a version. LogConfigBuilder fills one instance through the setters and the static
 * bind helpers. build returns that same instance, so builder calls made after build still change a
 * config that has already been handed out.
 */
package log.file;

import android.text.TextUtils;

import log.format.LogFormatter;
import log.policy.LogPolicy;

public class LogConfig {
    public ParamsProvider paramsProvider;
    public String logDir = null;
    public boolean encrypted ;
    public boolean uploadEnabled ;
    public boolean logEnabled = true;
    public boolean consoleEnabled = true;
    public LogFormatter formatter ;
    public LogPolicy policy;
    public LogWriter logWriter ;
    public boolean cacheEnabled = false ;
    // 15 MB
    public int maxFileSize = 15728640 ;
    public String version;

    /**
     * When true, setVersion throws on an empty version or on one with no leading numeric segment.
     * It defaults to false and is read through isRequireVersion.
     */
    public boolean requireVersion ;

    public LogConfig(){
    }

    /**
     * Both policy checks return false when no policy is set.
     */
    public boolean isStorageEnabled() {
        return policy !=null&& policy.isStorageEnabled();
    }

    public boolean isPolicyAllowed(){
        return policy != null && policy.isAllowed();
    }

    /**
     * FileUtils.trimCache uses the larger of this value and 15 MB as its deletion threshold.
     */
    public int getMaxFileSize(){
        return maxFileSize;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public String getLogDir() {
        return logDir;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public ParamsProvider getParamsProvider() {
        return paramsProvider;
    }

    public LogFormatter getFormatter() {
        return formatter;
    }

    public boolean isConsoleEnabled() {
        return consoleEnabled;
    }

    public LogWriter getLogWriter() {
        return logWriter;
    }

    public LogPolicy getPolicy() {
        return policy;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setFormatter(LogFormatter formatter) {
        this.formatter = formatter;
    }

    public void setConsoleEnabled(boolean consoleEnabled) {
        this.consoleEnabled = consoleEnabled;
    }

    public void setPolicy(LogPolicy policy) {
        this.policy = policy;
    }

    public void setLogEnabled(boolean isEnabled) {
        logEnabled = isEnabled ;
    }

    /**
     * Each builder setter writes straight into the single config created in the constructor and
     * returns the builder, so calls can be chained.
     */
    public static class LogConfigBuilder{

        public LogConfig config ;

        public LogConfigBuilder(){
            config = new LogConfig();
        }

        public LogConfigBuilder setConsoleEnabled(boolean consoleEnabled) {
            config.setConsoleEnabled(consoleEnabled);
            return this;
        }

        public LogConfigBuilder setEncrypted(boolean encrypted) {
            bindEncrypted(config,encrypted);
            return this;
        }

        public LogConfigBuilder setLogWriter(LogWriter logWriter) {
            bindLogWriter(config,logWriter);
            return  this ;
        }

        public LogConfigBuilder setPolicy(LogPolicy policy) {
            config.setPolicy(policy);
            return this;
        }

        public LogConfigBuilder setFormatter(LogFormatter formatter) {
            bindFormatter(config,formatter);
            return this ;
        }

        public LogConfigBuilder setParamsProvider(ParamsProvider paramsProvider) {
            bindParamsProvider(config,paramsProvider);
            return this;
        }

        public LogConfigBuilder setCacheEnabled(boolean cacheEnabled) {
            config.setCacheEnabled(cacheEnabled);
            return this;
        }

        public LogConfigBuilder setLogEnabled(boolean logEnabled) {
            config.setLogEnabled(logEnabled);
            return this;
        }

        /**
         * For "2.10.3.beta" the segments 2, 10 and 3 pass and beta stops the loop, which stores
         * "2.10.3". For "beta.1" nothing passes, so an empty string is stored unless a version is
         * required, in which case it throws. The emptiness check runs before split, and split
         * needs a non-null version.
         */
        public LogConfigBuilder setVersion(String version) {
            if(TextUtils.isEmpty(version)&&isRequireVersion(config)){
                throw new NullPointerException("版本号不能为空");
            }
            // keep the leading numeric segments, stop at the first non-numeric one
            String[] tmp =  version.split("\\.");
            StringBuilder sb = null;
            for (int i =0 , max = tmp.length ; i < max ; i ++ ){
                String bit = tmp[i];
                boolean pass = ProcessNames.isNumeric(bit) ;
                if (pass){
                    if (sb == null){
                        sb = new StringBuilder();
                        sb.append(bit);
                    }else {
                        sb.append(".");
                        sb.append(bit);
                    }
                }else {
                    break;
                }
            }
            if (sb==null&&isRequireVersion(config)){
                throw new NullPointerException("版本号不能全部为字符串，需要有数字字段，比如：1.2.3.test");
            }
            bindVersion(config,sb == null ? "" : sb.toString());
            return this ;
        }

        public LogConfig build(){
            return config ;
        }

    }

    /**
     * Each bind helper assigns one field on the given config and returns the bound value
     * unchanged. This lets the builder set fields with no instance setter, such as encrypted,
     * paramsProvider, logWriter and version.
     */
    public static boolean bindEncrypted(LogConfig to , boolean bind){
        to.encrypted = bind ;
        return bind ;
    }

    public static ParamsProvider bindParamsProvider(LogConfig to , ParamsProvider bind){
        to.paramsProvider = bind ;
        return bind;
    }

    public static LogFormatter bindFormatter (LogConfig to  , LogFormatter bind){
        to.formatter = bind ;
        return bind ;
    }

    public static LogWriter bindLogWriter (LogConfig to , LogWriter bind){
        to.logWriter = bind ;
        return bind ;
    }

    public static boolean isRequireVersion(LogConfig from){
        return from.requireVersion ;
    }

    public static String bindVersion(LogConfig to ,String version){
        to.version = version ;
        return version ;
    }

}
