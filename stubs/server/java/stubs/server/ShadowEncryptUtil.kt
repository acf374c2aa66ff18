package stubs.server

import android.content.Context
import com.ximalaya.ting.android.encryptservice.EncryptUtil
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the native library libencrypt.so, which can't be had, under Robolectric (the start command and
 * the tests; registered in robolectric.properties). The device id it would read comes back empty, so the app
 * makes its own; no hidden value is recovered. Its other native methods answer null/0.
 */
@Implements(EncryptUtil::class)
class ShadowEncryptUtil {
    @Implementation
    fun TrnoQdFlwb(context: Context?): String = ""
}
