// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// the web component that called an action.
package com.ximalaya.ting.android.hybridview.component;

public class Component {
}
