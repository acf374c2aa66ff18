// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// the table of JS-SDK providers by name ("nav", "device", ...).
package com.ximalaya.ting.android.hybridview.provider;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class JsSdkInitProviderOrActions {
    private static final Map<String, Class<? extends BaseJsSdkProvider>> PROVIDERS = new HashMap<>();

    public JsSdkInitProviderOrActions(Application application) {
    }

    public void addProvider(String name, Class<? extends BaseJsSdkProvider> provider) {
        synchronized (PROVIDERS) {
            PROVIDERS.put(name, provider);
        }
    }

    public static Map<String, Class<? extends BaseJsSdkProvider>> providers() {
        synchronized (PROVIDERS) {
            return new HashMap<>(PROVIDERS);
        }
    }
}
