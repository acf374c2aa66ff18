/*
 * Shows a non-cancelable consent dialog whose text turns each user agreement and privacy policy
 * title into a blue, underlined link that opens its page in a browser. The companion's
 * showPrivacyDialog stores the agree and disagree callbacks and then shows the dialog. onCreate
 * then inflates the layout, sizes the window, applies the links and binds the buttons, in that
 * order, because the later steps read views that the inflation assigns. Either button runs its
 * callback and then dismisses the dialog.
 */
package com.galnevex.dalravex.ui.privacy

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galnevex.dalravex.R

/**
 * 用户隐私政策弹窗
 */
class PrivacyPolicyDialog(context: Context) : Dialog(context) {
    
    /**
     * Assigned in createContentView, so reading any of these three before onCreate has run throws.
     */
    private lateinit var privacyContentView: TextView
    private lateinit var agreeButton: Button
    private lateinit var disagreeText: TextView
    
    /**
     * Read at click time, so callbacks set after show still take effect.
     */
    private var onAgree: (() -> Unit)? = null
    private var onDisagree: (() -> Unit)? = null
    
    private val privacyText = "用户协议及服务条款\n\n欢迎使用心屿APP，来到您的心灵栖息地！\n请您在正式使用本应用前，仔细阅读《用户协议》和《隐私政策》。本《用户协议》和《隐私政策》将向你说明：\n1、为帮助你注册账号、浏览推荐、交流互动，我们会收集您的手机号、账号基本信息、设备信息及浏览互动记录；\n2、同时，为使用上述功能，在部分功能场景下，还需要您向我们授权您设备的相机、相册、存储、剪切板及其他所需设备权限；\n3、未经您的同意，我们不会从第三方获取或向第三方共享、提供您的个人信息；\n4、您可以通过隐私政策及产品页面引导访问、更正、删除您的个人信息，我们也会向您提供注销功能，并提供投诉反馈的联系方式。\n\n详情请查看《用户协议》和《隐私政策》。"
    
    // 用户协议和隐私政策链接
    private val userAgreementUrl = "http://app.example/userAgreement"
    private val privacyUrl = "http://app.example/privacy"
    
    private fun createContentView(): View {
        val root = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // With attachToRoot set to true, inflate returns root itself, so the lookups below search
        // the inflated layout inside the FrameLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_policy, root, true)

        // The !! turns a missing view id into an immediate exception rather than a later null.
        privacyContentView = view.findViewById<TextView>(R.id.tv_privacy_content)!!
        agreeButton = view.findViewById<Button>(R.id.btn_agree)!!
        disagreeText = view.findViewById<TextView>(R.id.tv_disagree)!!

        return view
    }
    
    /**
     * 设置隐私内容文本，处理可点击链接
     */
    private fun applyPrivacyLinks() {
        val spannableString = SpannableString(privacyText)
        
        // 《用户协议》链接
        for (userAgreementStart in findAllOccurrences(privacyText, "《用户协议》")) {
            // The span covers 6 characters, the length of the keyword including both brackets, so
            // a match at index 20 spans 20 to 26 with the end exclusive.
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startBrowser(userAgreementUrl)
                }
                
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.BLUE  // 链接颜色
                    ds.isUnderlineText = true  // 显示下划线
                }
            }, userAgreementStart, userAgreementStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        
        // 《隐私政策》链接
        for (privacyStart in findAllOccurrences(privacyText, "《隐私政策》")) {
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startBrowser(privacyUrl)
                }
                
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.BLUE  // 链接颜色
                    ds.isUnderlineText = true  // 显示下划线
                }
            }, privacyStart, privacyStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        
        privacyContentView.text = spannableString
        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpans,
        // and the links would not respond.
        privacyContentView.movementMethod = LinkMovementMethod.getInstance()
    }
    
    /**
     * 查找关键字在文本中出现的所有位置
     */
    private fun findAllOccurrences(text: String, keyword: String): List<Int> {
        val positions = ArrayList<Int>()
        var index = 0
        // Resuming one past each match finds every occurrence, overlapping ones included: a hit at
        // 5 means the next search starts at 6, and the loop ends when indexOf returns -1.
        while (index != -1) {
            index = text.indexOf(keyword, index)
            if (index != -1) {
                positions.add(index)
                index++
            }
        }
        return positions
    }
    
    /**
     * 启动浏览器打开链接
     */
    private fun startBrowser(url: String) {
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
        // The dialog's context is whatever was passed to the constructor, and showPrivacyDialog
        // passes the activity.
        context.startActivity(intent)
    }
    
    /**
     * 设置同意回调
     */
    fun setOnAgree(callback: (() -> Unit)?) {
        onAgree = callback
    }
    
    /**
     * 设置拒绝回调
     */
    fun setOnDisagree(callback: (() -> Unit)?) {
        onDisagree = callback
    }
    
    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        agreeButton.setOnClickListener {
            // The callback runs before dismiss, so it runs while the dialog is still showing.
            onAgree?.invoke()
            dismiss()
        }
        
        disagreeText.setOnClickListener {
            onDisagree?.invoke()
            dismiss()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(createContentView())
        
        // 设置窗口属性
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        
        // 设置Dialog大小和位置
        window?.let { window ->
            val layoutParams = window.attributes
            // Sized from the display: on a 1080 by 2400 pixel screen the dialog is 918 pixels wide
            // and 1680 tall.
            layoutParams.width = (window.context.resources.displayMetrics.widthPixels * 0.85).toInt()
            layoutParams.height = (window.context.resources.displayMetrics.heightPixels * 0.7).toInt()
            layoutParams.gravity = Gravity.CENTER
            window.attributes = layoutParams
            window.setBackgroundDrawableResource(R.drawable.bg_dialog_privacy)
        }
        
        applyPrivacyLinks()
        bindClickListeners()
    }
    
    companion object {
        /**
         * 显示隐私政策弹窗
         */
        fun showPrivacyDialog(
            activity: AppCompatActivity,
            onAgree: () -> Unit,
            onDisagree: () -> Unit
        ): PrivacyPolicyDialog {
            val dialog = PrivacyPolicyDialog(activity)
            dialog.setOnAgree(onAgree)
            dialog.setOnDisagree(onDisagree)
            // show triggers onCreate on first display, and onCreate binds the listeners that use
            // the callbacks set just above.
            dialog.show()
            return dialog
        }
    }
}
