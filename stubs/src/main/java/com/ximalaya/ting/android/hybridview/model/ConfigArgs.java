// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// the arguments of a page's JS-SDK config call.
package com.ximalaya.ting.android.hybridview.model;

public class ConfigArgs {
}
