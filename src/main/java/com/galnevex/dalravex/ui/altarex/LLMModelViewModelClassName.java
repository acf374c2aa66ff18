/*
 * Holds the fully qualified LLMModelViewModel class name in a non-final static string.
 */
package com.galnevex.dalravex.ui.altarex;

public abstract class LLMModelViewModelClassName {
   public static String viewModelClassName = "com.galnevex.dalravex.ui.altarex.LLMModelViewModel";
}
