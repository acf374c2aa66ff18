/*
 * Same text as MainViewModelNames.className, exposed as a static route path.
 */
package com.galnevex.dalravex.ui.main.contract;

public abstract class MainViewModelRoutes {
    public static String path = "com.galnevex.dalravex.ui.main.contract.MainViewModel";
}
