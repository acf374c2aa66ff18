/*
 * The route path repeats DiscoverViewModelNames.className in a reassignable static field.
 */
package com.galnevex.dalravex.ui.main.discover;

public abstract class DiscoverViewModelRoutes {
    public static String path = "com.galnevex.dalravex.ui.main.discover.DiscoverViewModel";
}
