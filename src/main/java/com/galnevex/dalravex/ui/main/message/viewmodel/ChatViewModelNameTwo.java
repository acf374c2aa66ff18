/*
 * Holds a fully qualified class name string in a non-final public static field, which any code can
 * reassign.
 */
package com.galnevex.dalravex.ui.main.message.viewmodel;

public abstract class ChatViewModelNameTwo {

    public static String className = "com.galnevex.dalravex.ui.main.message.viewmodel.ChatViewModel";
}
