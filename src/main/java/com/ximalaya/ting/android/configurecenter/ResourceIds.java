/*
 * Holder that declares no fields or methods; the private constructor blocks instances.
 */
package com.ximalaya.ting.android.configurecenter;

public final class ResourceIds {

    private ResourceIds() {
    }

}
