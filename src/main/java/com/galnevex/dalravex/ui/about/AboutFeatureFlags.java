/*
 * Feature check that always reports the about feature as enabled.
 */
package com.galnevex.dalravex.ui.about;

public abstract class AboutFeatureFlags {
   public static boolean isFeatureEnabled() {
      return true;
   }

}
