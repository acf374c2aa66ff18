/*
 * Wraps the WeChat OpenSDK for one app id. The constructor creates the IWXAPI and registers the
 * app. Each action builds an SDK request and passes it to sendReq, returning whether the SDK
 * accepted it.
 */
package app.metrics

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import org.json.JSONObject

/**
 * 微信开放平台配置
 */
data class WeChatConfig(val appId: String)

/**
 * 微信 OpenSDK 封装：注册 App、分享图片或小程序卡片、调起微信支付
 */
class WeChatManager(context: Context, private val config: WeChatConfig) {

    /**
     * Registration runs in the constructor, so every new manager registers the app id again.
     */
    private val wxApi: IWXAPI = WXAPIFactory.createWXAPI(context, config.appId, true).apply {
        registerApp(config.appId)
    }

    fun getWxApi(): IWXAPI = wxApi

    fun isWeChatInstalled(): Boolean = wxApi.isWXAppInstalled

    /**
     * prepayInfo 是服务端下单返回的 JSON（prepayId、nonceStr、timeStamp、packageValue 等）
     */
    fun requestPay(appId: String, prepayInfo: String): Boolean {
        val json = JSONObject(prepayInfo)
        val req = PayReq().apply {
            // A blank appId argument falls back to the configured one.
            this.appId = appId.ifBlank { config.appId }
            // optString gives an empty string for a missing key, so absent fields are sent empty;
            // malformed JSON throws from the JSONObject constructor above.
            partnerId = json.optString("partnerId")
            prepayId = json.optString("prepayId")
            nonceStr = json.optString("nonceStr")
            timeStamp = json.optString("timeStamp")
            packageValue = json.optString("packageValue")
            sign = json.optString("sign")
        }
        return wxApi.sendReq(req)
    }

    /**
     * 分享本地图片；给出小程序原始 id（appId）与路径（wxMinpath）时分享小程序卡片，图片作封面。
     * scene：0 微信好友，1 朋友圈；未安装微信时抛出异常，由调用方提示
     */
    fun share(path: String, scene: Int, appId: String?, wxMinpath: String?, miniProgramType: Int?): Boolean {
        check(isWeChatInstalled()) { "未安装微信，请先安装微信应用" }
        // A path that does not decode to an image returns false without sending anything.
        val bitmap = BitmapFactory.decodeFile(path) ?: return false
        val message = if (appId != null && wxMinpath != null) {
            WXMediaMessage(WXMiniProgramObject().apply {
                userName = appId
                this.path = wxMinpath
                // A null type means the release build of the mini program.
                miniprogramType = miniProgramType ?: WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
            }).apply { thumbData = bitmap.toJpeg(500, 400) }
        } else {
            WXMediaMessage(WXImageObject().apply { imagePath = path }).apply { thumbData = bitmap.toJpeg(150, 150) }
        }
        val req = SendMessageToWX.Req().apply {
            // The timestamp makes the transaction id differ between calls made in different
            // milliseconds.
            transaction = "img" + System.currentTimeMillis()
            this.message = message
            this.scene = scene
        }
        return wxApi.sendReq(req)
    }

    // 微信限制缩略图大小，按给定尺寸缩放后压缩
    private fun Bitmap.toJpeg(width: Int, height: Int): ByteArray =
        ByteArrayOutputStream().also {
            // Scales to the exact size given, ignoring aspect ratio, then writes JPEG at quality
            // 80.
            Bitmap.createScaledBitmap(this, width, height, true).compress(Bitmap.CompressFormat.JPEG, 80, it)
        }.toByteArray()
}
