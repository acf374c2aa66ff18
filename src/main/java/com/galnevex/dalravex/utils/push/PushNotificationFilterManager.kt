/*
 * Keeps a per-day, size-capped cache of notification texts in DataStore and can pass those texts
 * to the push SDK as a filter list. init must run before saveNotificationAndAddToGetUi reads the
 * lateinit fields. Each save checks the day, stores the text under the current time, trims the
 * cache, then uploads it if asked.
 */
package com.galnevex.dalravex.utils.push

import android.content.Context
import com.ximalaya.ting.android.xmpushservice.XmPushManager
import com.galnevex.dalravex.data.DataStoreManager
import com.galnevex.dalravex.utils.ntp.NtpTimeManager
import kotlinx.coroutines.flow.first

/**
 * 推送消息过滤相关
 */
// 应用上下文和数据管理器
object PushNotificationFilterManager {
    private lateinit var applicationContext: Context
    private lateinit var dataStoreManager: DataStoreManager
    private lateinit var ntpTimeManager: NtpTimeManager

    fun init(
        applicationContext: Context,
        dataStoreManager: DataStoreManager,
        ntpTimeManager: NtpTimeManager
    ) {
        PushNotificationFilterManager.applicationContext = applicationContext
        PushNotificationFilterManager.dataStoreManager = dataStoreManager
        PushNotificationFilterManager.ntpTimeManager = ntpTimeManager
    }

    /**
     * 保存通知信息并添加到个推通知过滤列表
     * @param message 通知消息内容，为空时直接返回
     * @param isNeedUpload 是否需要把过滤列表同步给推送服务
     */
    suspend fun saveNotificationAndAddToGetUi(message: String?, isNeedUpload: Boolean) {
        // Null or blank text returns before the day check, so it neither stores a text nor updates
        // the saved day.
        if (message.isNullOrBlank()) return

        // 检查并清理旧数据（按天）
        val lastDay = dataStoreManager.getStringFlow("push_last_filter_day").first()
        val currentDay = ntpTimeManager.getDateString("yyyy-MM-dd")
        // A blank stored day, as on the first save, keeps the cache; only a change of day clears
        // it.
        if (lastDay.isNotBlank() && lastDay != currentDay) {
            dataStoreManager.remove("push_filter_cache")
        }
        dataStoreManager.putString("push_last_filter_day", currentDay)

        // 保存当前通知到缓存映射中（时间戳 -> 消息内容）
        // 1. 获取现有缓存映射（不存在则初始化为空映射）
        val cacheMap =
            dataStoreManager.getObject<Map<Long, String>>("push_filter_cache")
                .first()?.toMutableMap() ?: mutableMapOf()
        // 2. 添加最新通知（时间戳 -> 消息内容）
        cacheMap[ntpTimeManager.getCurrentTime()] = message
        // 3. 写入新映射（自动覆盖旧键值对，仅修改1个键）
        dataStoreManager.putObject("push_filter_cache", cacheMap)

        // 缓存达到 23 条时，按时间（键）降序排序，移除前 11 条
        if (cacheMap.size >= 23) {
            // With 23 entries, 11 keys are removed and 12 remain.
            val keysToDrop = cacheMap.map { it.key }.sortedDescending().take(11)
            keysToDrop.forEach { cacheMap.remove(it) }
            // The trimmed map is written again, replacing the untrimmed map saved just above.
            dataStoreManager.putObject("push_filter_cache", cacheMap)
        }

        // 是否需要同步给推送服务
        if (isNeedUpload) {
            // 构建过滤列表并上传
            val pushList = cacheMap.map { it.value }
            // The list comes from the trimmed cache, which holds only texts saved since the last
            // day change.
            XmPushManager.getInstance().setNotificationFilter(applicationContext, pushList)
        }
    }
}
