/*
 * Holds a process-wide PhoneGrade instance whose score starts at 1000, plus a list of entries.
 * getNativeType is implemented in native code, which must be loaded before it is called or an
 * UnsatisfiedLinkError is thrown.
 */
package com.ximalaya.ting.android.detect;

import java.util.ArrayList;
import java.util.List;

public class PhoneGrade {
    public final String TAG = "PhoneGrade";
    public volatile int score = 1000;
    public List entries = new ArrayList();

    public static abstract class InstanceHolder {
        public static PhoneGrade INSTANCE = new PhoneGrade();

       public static PhoneGrade getInstance() {
           return INSTANCE;
       }
    }

    public PhoneGrade() {
    }

    public static PhoneGrade getInstance() {
        return PhoneGrade.InstanceHolder.getInstance();
    }

    public native int getNativeType();

    public int getScore() {
        return this.score;
   }
}
