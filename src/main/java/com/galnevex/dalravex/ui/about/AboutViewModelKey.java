/*
 * Holds the same class name string as AboutViewModelClassName, under a key-named holder.
 */
package com.galnevex.dalravex.ui.about;

public abstract class AboutViewModelKey {
   public static String viewModelClassName = "com.galnevex.dalravex.ui.about.AboutViewModel";
}
