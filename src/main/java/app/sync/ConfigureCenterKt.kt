/*
 * Extension helpers that read a bool or int item from the ConfigureCenter singleton, using the
 * receiver namespace's name and passing defaultValue through.
 */
package app.sync

import com.ximalaya.ting.android.configurecenter.ConfigureCenter

fun ConfigNamespace.getBoolConfig(itemKey: String, defaultValue: Boolean = false) =
    ConfigureCenter.getInstance().getBool(name, itemKey, defaultValue)

fun ConfigNamespace.getIntConfig(itemKey: String, defaultValue: Int) =
    ConfigureCenter.getInstance().getInt(name, itemKey, defaultValue)
