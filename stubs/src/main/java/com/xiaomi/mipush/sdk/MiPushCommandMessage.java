// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk.MiPushCommandMessage): the result of a
// command such as registering; with no MiPush server here no command is ever answered.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
}
