/*
 * Static string naming the discover view model's fully qualified class.
 */
package com.galnevex.dalravex.ui.main.discover;

public abstract class DiscoverViewModelNames {
    public static String className = "com.galnevex.dalravex.ui.main.discover.DiscoverViewModel";
}
