// Stand-in for the maker's absent native xlog library: the callback handed to Xlog when it opens.
package com.ximalaya.ting.android.xmlog.manager;

public interface LogCallback {
}
