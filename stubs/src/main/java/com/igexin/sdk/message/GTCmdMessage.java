// Stand-in for the Getui push SDK (com.igexin.sdk): a command result.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
