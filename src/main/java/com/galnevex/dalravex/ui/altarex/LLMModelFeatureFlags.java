/*
 * Feature check that always reports the LLM model feature as enabled.
 */
package com.galnevex.dalravex.ui.altarex;

public abstract class LLMModelFeatureFlags {
   public static boolean isFeatureEnabled() {
      return true;
   }

}
