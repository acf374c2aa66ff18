/*
 * Non-instantiable holder class with a private constructor and no members.
 */
package com.ximalaya.xuid;

public final class XuidResources {

    private XuidResources() {
    }
}
