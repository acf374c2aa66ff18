/*
 * Single-method callback through which a ConfigLoader is delivered.
 */
package app.callback;

import app.config.ConfigLoader;

public interface ResultListener {
    void onResult(ConfigLoader configLoader);
}
