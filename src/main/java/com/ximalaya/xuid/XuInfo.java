/*
 * Holds identity values whose getters never return null. fp, lfp and seed fall back to an empty
 * string, and xuid falls back to a fixed default when it is null or empty.
 */
package com.ximalaya.xuid;

import android.text.TextUtils;

public class XuInfo {
    public String xuid;
    public String fp;

    public String lfp;
    public String seed;


    public void setXuid(String xuid) {
        this.xuid = xuid;
    }

    public String getXuid() {
        if (TextUtils.isEmpty(xuid)){
            return "XAU6PlJ9EclLAAtiQuZ2yV7ANZdBO3HfToI";
        }
        return xuid;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public String getFp() {
        return fp == null ? "" : fp;
    }

    public String getLfp() {
        return lfp == null ? "" : lfp;
    }

    public void setLfp(String lfp) {
        this.lfp = lfp;
    }

    public String getSeed() {
        return seed == null ? "" : seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    @Override
    public String toString() {
        // Prints only xuid and fp from the raw fields, so unset values appear as "null" rather
        // than the getter defaults.
        return "XuInfo{" +
                "xuid='" + xuid + '\'' +
                ", fp='" + fp + '\'' +
                '}';
    }
}
