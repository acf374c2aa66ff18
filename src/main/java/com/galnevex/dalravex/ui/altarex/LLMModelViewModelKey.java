/*
 * Holds the same class name string as LLMModelViewModelClassName, under a key-named holder.
 */
package com.galnevex.dalravex.ui.altarex;

public abstract class LLMModelViewModelKey {
   public static String viewModelClassName = "com.galnevex.dalravex.ui.altarex.LLMModelViewModel";
}
