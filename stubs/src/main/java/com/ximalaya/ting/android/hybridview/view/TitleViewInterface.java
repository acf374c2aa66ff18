// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// a container's native title bar.
package com.ximalaya.ting.android.hybridview.view;

public interface TitleViewInterface {
}
