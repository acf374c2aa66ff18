/*
 * Holds a fully qualified class name string in a non-final public static field, which any code can
 * reassign.
 */
package com.galnevex.dalravex.ui.main.mine.invite;

public abstract class InviteViewModelNameTwo {
    public static String className = "com.galnevex.dalravex.ui.main.mine.invite.InviteViewModel";
}
