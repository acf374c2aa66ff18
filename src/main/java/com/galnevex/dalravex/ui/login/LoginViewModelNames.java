/*
 * Publishes the login view model's fully qualified class name as a static string.
 */
package com.galnevex.dalravex.ui.login;

public abstract class LoginViewModelNames {
    public static String className = "com.galnevex.dalravex.ui.login.LoginViewModel";
}
