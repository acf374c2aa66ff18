/*
 * Writes each dependency of DalraVexApplication straight into its matching field, one static
 * method per field, seventeen fields in all. The methods share no state and need no call order
 * among themselves, so they may run in any sequence. Being abstract, the class cannot be
 * instantiated, and callers reach it only through these static methods. Several method names
 * differ from the field they write, so go by the assignment to find which field a method sets.
 */
package com.galnevex.dalravex;

import app.crash.CrashHandler;
import app.metrics.WeChatManager;
import app.sync.ConfigSignatureFactory;
import com.galnevex.dalravex.data.DataStoreManager;
import com.galnevex.dalravex.data.analytics.repository.ChannelDeviceRepository;
import com.galnevex.dalravex.data.debug.DebugManager;
import com.galnevex.dalravex.utils.XuidManager;
import com.galnevex.dalravex.utils.crash.AnrDetector;
import com.galnevex.dalravex.utils.log.LogManager2;
import com.galnevex.dalravex.utils.net.CookieManager;
import com.galnevex.dalravex.utils.net.NetworkInfoProvider;
import com.galnevex.dalravex.utils.net.NetworkInitializer;
import com.galnevex.dalravex.utils.net.WifiOperatorManager;
import com.galnevex.dalravex.utils.ntp.NtpTimeManager;
import com.galnevex.dalravex.utils.trace.RequestParamProvider;
import userdata.UserLocalDataSource;

import dagger.MembersInjector;

import okhttp3.OkHttpClient;

/**
 * Static setters that write each dependency straight into a field of DalraVexApplication. Each field
 * they touch must stay visible from this package. No null check is made, so a null argument is
 * stored as is. A repeated call overwrites the earlier value.
 */
public abstract class ApplicationMembersInjector implements MembersInjector {

  public static void injectAnalyticsRepository(DalraVexApplication instance,
      ChannelDeviceRepository analyticsRepository) {
    instance.analyticsRepository = analyticsRepository;
  }

  public static void injectAnrDetector(DalraVexApplication instance, AnrDetector anrDetector) {
    instance.anrDetector = anrDetector;
  }

  public static void injectCookieManager(DalraVexApplication instance, CookieManager cookieManager) {
    instance.cookieManager = cookieManager;
  }

  /**
   * Writes the crashHandler field, taking a CrashHandler.
   */
  public static void injectSettingsStore(DalraVexApplication instance,
      CrashHandler crashHandler) {
    instance.crashHandler = crashHandler;
  }

  /**
   * Writes the createSignatureFactory field with a ConfigSignatureFactory.
   */
  public static void injectConfigProvider(DalraVexApplication instance,
      ConfigSignatureFactory createSignatureFactory) {
    instance.createSignatureFactory = createSignatureFactory;
  }

  public static void injectDataStoreManager(DalraVexApplication instance,
      DataStoreManager dataStoreManager) {
    instance.dataStoreManager = dataStoreManager;
  }

  public static void injectDebugManager(DalraVexApplication instance, DebugManager debugManager) {
    instance.debugManager = debugManager;
  }

  public static void injectLogManager(DalraVexApplication instance, LogManager2 logManager) {
    instance.logManager = logManager;
  }

  /**
   * Writes the networkUtil field with a NetworkInfoProvider.
   */
  public static void injectNetworkMonitor(DalraVexApplication instance,
      NetworkInfoProvider networkUtil) {
    instance.networkUtil = networkUtil;
  }

  public static void injectNtpTimeManager(DalraVexApplication instance,
      NtpTimeManager ntpTimeManager) {
    instance.ntpTimeManager = ntpTimeManager;
  }

  public static void injectOkHttpClient(DalraVexApplication instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  /**
   * Writes the requestParamProvider field with a RequestParamProvider.
   */
  public static void injectTraceManager(DalraVexApplication instance,
      RequestParamProvider requestParamProvider) {
    instance.requestParamProvider = requestParamProvider;
  }

  /**
   * Writes the uploadConfigManager field with a NetworkInitializer.
   */
  public static void injectNetConnectionManager(DalraVexApplication instance,
      NetworkInitializer uploadConfigManager) {
    instance.uploadConfigManager = uploadConfigManager;
  }

  /**
   * Writes the userLocalDataSource field with a UserLocalDataSource.
   */
  public static void injectConfigRepository(DalraVexApplication instance,
      UserLocalDataSource userLocalDataSource) {
    instance.userLocalDataSource = userLocalDataSource;
  }

  /**
   * Writes the weChatManager field with a WeChatManager.
   */
  public static void injectNetworkRepository(DalraVexApplication instance,
      WeChatManager weChatManager) {
    instance.weChatManager = weChatManager;
  }

  public static void injectWifiOperatorManager(DalraVexApplication instance,
      WifiOperatorManager wifiOperatorManager) {
    instance.wifiOperatorManager = wifiOperatorManager;
  }

  /**
   * Writes the xUidManager field with an XuidManager.
   */
  public static void injectPlatformHelper(DalraVexApplication instance, XuidManager xUidManager) {
    instance.xUidManager = xUidManager;
  }
}
