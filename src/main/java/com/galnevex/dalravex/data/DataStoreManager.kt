/*
 * Wraps one Preferences DataStore file shared across the process. Each getter maps the data flow
 * to one key with a default, and each put is its own edit transaction. Objects are stored as
 * kotlinx JSON strings. putValue chooses the typed writer from the runtime type, and remove drops
 * a key by name.
 */
package com.galnevex.dalravex.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/**
 * The preferencesDataStore delegate keeps a single DataStore per process for this file name, and
 * every DataStoreManager instance shares it.
 */
private val Context.appDataStore: DataStore<Preferences> by preferencesDataStore(name = "dalravex_preferences")

/**
 * 键值存储（DataStore Preferences）。读取返回 Flow，写入为挂起函数；对象以 JSON 字符串保存。
 */
class DataStoreManager(context: Context, val json: Json) {

    // Taken from applicationContext, so passing an activity does not tie the store to that
    // activity.
    val dataStore: DataStore<Preferences> = context.applicationContext.appDataStore

    // The flow emits on any change to the store, not just to this key, so collectors may see the
    // same value repeated.
    fun getBoolean(key: String, defaultValue: Boolean = false): Flow<Boolean> =
        dataStore.data.map { it[booleanPreferencesKey(key)] ?: defaultValue }

    // A missing key yields the default; on an empty store, getInt("count") emits 0.
    fun getInt(key: String, defaultValue: Int = 0): Flow<Int> =
        dataStore.data.map { it[intPreferencesKey(key)] ?: defaultValue }

    fun getLong(key: String, defaultValue: Long = 0L): Flow<Long> =
        dataStore.data.map { it[longPreferencesKey(key)] ?: defaultValue }

    fun getString(key: String, defaultValue: String = ""): Flow<String> =
        dataStore.data.map { it[stringPreferencesKey(key)] ?: defaultValue }

    // An alias of getString that always uses getString's default.
    fun getStringFlow(key: String): Flow<String> = getString(key)

    // A missing key gives null. Stored text that does not decode makes decodeFromString throw
    // inside the flow, which fails the collector. Because these functions are public and inline,
    // dataStore and json must be public too.
    inline fun <reified T> getObject(key: String): Flow<T?> =
        dataStore.data.map { prefs -> prefs[stringPreferencesKey(key)]?.let { json.decodeFromString<T>(it) } }

    // The same decoding, except that a missing key emits defaultValue.
    inline fun <reified T> getObject(key: String, defaultValue: T): Flow<T> =
        dataStore.data.map { prefs -> prefs[stringPreferencesKey(key)]?.let { json.decodeFromString<T>(it) } ?: defaultValue }

    // edit suspends until the change has been written to the file.
    suspend fun putBoolean(key: String, value: Boolean) {
        dataStore.edit { it[booleanPreferencesKey(key)] = value }
    }

    suspend fun putInt(key: String, value: Int) {
        dataStore.edit { it[intPreferencesKey(key)] = value }
    }

    suspend fun putLong(key: String, value: Long) {
        dataStore.edit { it[longPreferencesKey(key)] = value }
    }

    suspend fun putString(key: String, value: String) {
        dataStore.edit { it[stringPreferencesKey(key)] = value }
    }

    suspend fun putDouble(key: String, value: Double) {
        dataStore.edit { it[doublePreferencesKey(key)] = value }
    }

    suspend fun putFloat(key: String, value: Float) {
        dataStore.edit { it[floatPreferencesKey(key)] = value }
    }

    // Stored under a string key, so getObject and getString both read the same entry.
    suspend inline fun <reified T> putObject(key: String, value: T) {
        putString(key, json.encodeToString(value))
    }

    /**
     * 按值的类型写入对应的键（Int 写整型键，getInt 可读回）。
     */
    suspend inline fun <reified T> putValue(key: String, value: T) {
        // Branches are tried in order. putValue("n", 5) goes to putInt, and getInt("n") reads 5
        // back. A Short matches none of the typed branches and is stored as JSON through
        // putObject.
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is String -> putString(key, value)
            is Double -> putDouble(key, value)
            is Float -> putFloat(key, value)
            else -> putObject(key, value)
        }
    }

    suspend fun remove(key: String) {
        // Matches by name alone, so the entry is removed whatever type it was written with; an
        // absent key leaves the store unchanged. filter builds a list first, so the map is not
        // changed while it is being iterated.
        dataStore.edit { prefs -> prefs.asMap().keys.filter { it.name == key }.forEach { prefs.remove(it) } }
    }
}
