/*
 * Holds a fully qualified class name string in a non-final public static field, which any code can
 * reassign.
 */
package com.galnevex.dalravex.ui.trade;

public abstract class TradeRouteNameOne {

    public static String className = "com.galnevex.dalravex.ui.trade.TradeViewModel";

}
