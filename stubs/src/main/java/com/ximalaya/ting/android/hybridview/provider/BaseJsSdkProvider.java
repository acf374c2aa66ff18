// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// a named group of JS-SDK actions.
package com.ximalaya.ting.android.hybridview.provider;

import java.util.HashMap;
import java.util.Map;

public class BaseJsSdkProvider {
    private final Map<String, Class<? extends BaseAction>> actions = new HashMap<>();

    public void addAction(String name, Class<? extends BaseAction> action) {
        actions.put(name, action);
    }

    public Class<? extends BaseAction> getAction(String name) {
        return actions.get(name);
    }
}
