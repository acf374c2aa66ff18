/*
 * Carries the SDK start-up settings. Callers set values on the fluent Builder, then build() hands
 * the builder to the constructor, which copies each setting into public fields that the getters
 * read back. The four server fields take test and online host defaults from the Builder. The
 * change listener is accepted by the Builder but never stored, so it stays null on every instance.
 */
package com.ximalaya.xuid;

import xuid.XuidManager;

public class InitOptions {
    public IOptionProvider optionProvider;

    /**
     * The constructor never assigns this field, so it is null unless a caller writes the public
     * field directly.
     */
    public XuidManager.XuidListener onXuInfoChangedListener;
    public boolean enableLog = false;
    public String channel;
    public String installId;
    public String addServer;
    public String addServerBackup;
    public String addServerOnline;
    public String addServerBackupOnline;

    /**
     * Each setter returns the same builder so calls can be chained. build() may be called more
     * than once, and each call copies the values current at that moment.
     */
    public static final class Builder {

        public IOptionProvider optionProvider;
        public boolean enableLog = false;
        public String channel;
        public String installId;
        /**
         * These host defaults apply when the matching setter is not called. Passing null to a
         * setter replaces the default with null.
         */
        public String addServer = "id-server.test.example";
        public String addServerBackup = "id-tracking.example";
        public String addServerOnline = "id-server.example";
        public String addServerBackupOnline = "id-tracking.example";

        public XuidManager.XuidListener onXuInfoChangedListener;

        public Builder setOptionProvider(IOptionProvider optionProvider) {
            this.optionProvider = optionProvider;
            return this;
        }

        public Builder enableLog(boolean enableLogFile) {
            this.enableLog = enableLogFile;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setInstallId(String installId) {
            this.installId = installId;
            return this;
        }

        public Builder setAddServer(String addServer) {
            this.addServer = addServer;
            return this;
        }

        public Builder setAddServerBackup(String addServerBackup) {
            this.addServerBackup = addServerBackup;
            return this;
        }

        public Builder setAddServerOnline(String addServerOnline) {
            this.addServerOnline = addServerOnline;
            return this;
        }

        public Builder setAddServerBackupOnline(String addServerBackupOnline) {
            this.addServerBackupOnline = addServerBackupOnline;
            return this;
        }

        // 监听器不会被保存
        public Builder setOnXuInfoChangedListener(XuidManager.XuidListener listener) {
            // The listener argument is dropped, so the built options never carry it.
            return this;
        }

        public InitOptions build() {
            return new InitOptions(this);
        }
    }

    /**
     * Copies every builder setting except the listener. Later setter calls on the builder do not
     * change this instance, though optionProvider still refers to the same object.
     */
    public InitOptions(Builder builder) {
        enableLog = builder.enableLog;
        channel = builder.channel;
        installId = builder.installId;
        optionProvider = builder.optionProvider;
        addServer = builder.addServer;
        addServerBackup = builder.addServerBackup;
        addServerOnline = builder.addServerOnline;
        addServerBackupOnline = builder.addServerBackupOnline;
    }

    public boolean isEnableLog() {
        return enableLog;
    }


    public IOptionProvider getOptionProvider() {
        return optionProvider;
    }

    public String getChannel() {
        return channel;
    }

    public String getInstallId() {
        return installId;
    }

    public String getAddServer() {
        return addServer;
    }

    public String getAddServerBackup() {
        return addServerBackup;
    }

    public String getAddServerOnline() {
        return addServerOnline;
    }

    public String getAddServerBackupOnline() {
        return addServerBackupOnline;
    }

    // 监听器未被保存，始终返回 null
    public XuidManager.XuidListener getOnXuInfoChangedListener() {
        return null;
    }
}
