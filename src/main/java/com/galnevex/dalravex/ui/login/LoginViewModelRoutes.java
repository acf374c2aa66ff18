/*
 * The path string matches LoginViewModelNames.className exactly, and callers may reassign it.
 */
package com.galnevex.dalravex.ui.login;

public abstract class LoginViewModelRoutes {
    public static String path = "com.galnevex.dalravex.ui.login.LoginViewModel";
}
