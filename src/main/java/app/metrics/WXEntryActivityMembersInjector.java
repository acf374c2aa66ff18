/*
 * Static helper that assigns the supplied WeChatManager to WXEntryActivity's weChatManager field
 * during Hilt member injection.
 */
package app.metrics;

import com.galnevex.dalravex.wxapi.WXEntryActivity;

import dagger.MembersInjector;

public abstract class WXEntryActivityMembersInjector implements MembersInjector {
  public static void injectWeChatManager(WXEntryActivity instance,
      WeChatManager weChatManager) {
    instance.weChatManager = weChatManager;
  }
}
