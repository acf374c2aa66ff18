/*
 * Qualified class name for the main view model, held in a mutable static.
 */
package com.galnevex.dalravex.ui.main.contract;

public abstract class MainViewModelNames {
    public static String className = "com.galnevex.dalravex.ui.main.contract.MainViewModel";
}
