/*
 * Each constant carries a fixed integer code from 100 to 104, readable through the public field or
 * getCode().
 */
package com.ximalaya.ting.android.xmpushservice;

/**
 *
 * 对应厂商
 */
public enum ManufacturerType {
    TYPE_HUAWEI(100),//华为
    TYPE_XIAOMI(101),//小米
    TYPE_OPPO(102),//OPPO
    TYPE_VIVO(103),//VIVO
    TYPE_HONOR(104),//荣耀
    ;
    public final int code;

    ManufacturerType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
