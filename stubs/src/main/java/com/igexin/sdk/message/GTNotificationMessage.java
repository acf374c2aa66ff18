// Stand-in for the Getui push SDK (com.igexin.sdk): a notification message (also the filter list entry).
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private String appid, taskId, messageId, pkgName, clientId, title, content;

    public String getAppid() { return appid; }

    public String getTaskId() { return taskId; }

    public String getMessageId() { return messageId; }

    public String getPkgName() { return pkgName; }

    public void setPkgName(String pkgName) { this.pkgName = pkgName; }

    public String getClientId() { return clientId; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }
}
