/*
 * Drives the shell purchase screen: on creation it loads the recharge config, shell balance and
 * expire rule from ShellRepository into ShellPurchaseState, and each user intent goes through
 * handleAction to update a selection or emit a one-off effect. A purchase checks the current
 * selections and the held Activity, then maps the method's typeId to a PaymentType and checks that
 * the payment app is installed. processPayment then creates an order, and launchPayment starts the
 * actual payment. The isPaymentProcessing flag stays true from the click until a terminal result
 * or an error. setActivity must be called before PayClick, or purchase refuses with a message.
 */
package com.galnevex.dalravex.ui.shell

import android.app.Activity
import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.R
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.payment.model.PaymentStatus
import com.galnevex.dalravex.data.payment.model.PaymentType
import com.galnevex.dalravex.data.payment.repository.PaymentRepository
import com.galnevex.dalravex.data.shell.repository.ShellRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import com.galnevex.dalravex.utils.log.LogModule

/**
 * 购买贝壳ViewModel - 基于MVI架构
 */
@HiltViewModel
class ShellPurchaseViewModel @Inject constructor(
    private val shellRepository: ShellRepository,
    private val paymentRepository: PaymentRepository
) : BaseViewModel<ShellPurchaseState, ShellPurchaseIntent, ShellPurchaseEffect>(
    initialState = ShellPurchaseState()
) {
    
    /**
     * Each of the three loads launches its own coroutine, so they run concurrently and may finish
     * in any order. Each copies only its own state fields, so the finishing order does not change
     * the result.
     */
    init {
        // 初始化时加载数据
        handleAction(ShellPurchaseIntent.LoadRechargeConfig)
        handleAction(ShellPurchaseIntent.LoadShellBalance)
        handleAction(ShellPurchaseIntent.LoadExpireRules)
    }
    
    // Activity引用，用于获取当前Activity进行支付操作
    private var activity: Activity? = null
    
    // 设置当前Activity的引用
    fun setActivity(activity: Activity?) {
        // purchase reads this reference at click time, not when the order is created, and passes
        // it to the payment SDK call. Passing null makes the next purchase stop with a message.
        this.activity = activity
    }
    
    /**
     * ScreenResumed reuses the balance load, so the balance refreshes each time the screen
     * returns, for example after coming back from an external payment app. BackClick and
     * DetailClick only emit effects for the UI to act on.
     */
    override fun handleAction(intent: ShellPurchaseIntent) {
        when (intent) {
            is ShellPurchaseIntent.LoadRechargeConfig -> loadRechargeConfig()
            is ShellPurchaseIntent.LoadShellBalance -> loadShellBalance()
            is ShellPurchaseIntent.LoadExpireRules -> loadExpireRules()
            is ShellPurchaseIntent.ScreenResumed -> loadShellBalance()
            is ShellPurchaseIntent.SelectPrice -> selectPackage(intent.shellPackage)
            is ShellPurchaseIntent.SelectMethod -> selectPaymentMethod(intent.paymentMethod)
            is ShellPurchaseIntent.PayClick -> purchase()
            is ShellPurchaseIntent.BackClick -> sendEffect(ShellPurchaseEffect.DismissEvent)
            is ShellPurchaseIntent.DetailClick -> sendEffect(ShellPurchaseEffect.DetailClickEvent)
            is ShellPurchaseIntent.AgreementClick -> openRechargeAgreement()
        }
    }
    
    /**
     * 选择支付方式
     */
    fun selectPaymentMethod(paymentMethod: PaymentMethod) {
        // Replaces the selection without checking it against paymentMethods. The typeId of
        // whatever is stored here decides the branch taken in purchase.
        updateState { it.copy(selectedPaymentMethod = paymentMethod) }
    }
    
    /**
     * 打开充值协议页面
     */
    private fun openRechargeAgreement() {
        // 协议页面由服务端提供（与接口同一地址）
        val agreementUrl = (System.getProperty(ApiService.BASE_URL_PROPERTY) ?: ApiService.DEFAULT_BASE_URL).trimEnd('/') + "/h5/rechargeAgreement"
        // The base URL comes from the system property when set, otherwise from the default.
        // trimEnd strips trailing slashes, so a base ending in "/" or "//" still yields exactly
        // one slash before h5/rechargeAgreement.
        sendEffect(ShellPurchaseEffect.OpenLinkEvent(agreementUrl))
    }
    
    /**
     * 获取贝壳过期规则
     */
    fun loadExpireRules() {
        viewModelScope.launch {
            // Only the expireRule field of the response is used here. Both thrown errors and
            // failed results are just logged, so the rule keeps its previous value and the user
            // sees nothing.
            shellRepository.getShellList()
                .catch { e ->
                    LogModule.Network.error("获取贝壳过期规则失败\n${e.stackTraceToString()}")
                }
                .collect { result ->
                    result.fold(
                        onSuccess = { response ->
                            updateState { it.copy(expireRule = response.expireRule) }
                        },
                        onFailure = { error ->
                            LogModule.Network.error("获取贝壳过期规则失败\n${error.stackTraceToString()}")
                        }
                    )
                }
        }
    }
    
    /**
     * 加载充值配置
     */
    fun loadRechargeConfig() {
        viewModelScope.launch {
            // Loading is shown before the request starts. Each of the three outcomes below
            // (success, failed result, thrown error) sets it back to false.
            updateState { it.copy(isLoading = true) }
            shellRepository.getShellDetail()
                .catch { e ->
                    updateState { 
                        it.copy(
                            isLoading = false,
                            error = "加载充值配置失败: ${e.message}"
                        )
                    }
                    // catch handles exceptions thrown by the flow itself, while onFailure handles
                    // a Result failure. Both write the same error to state and show it as a
                    // message.
                    sendEffect(ShellPurchaseEffect.ShowMessage("加载充值配置失败: ${e.message}"))
                }
                .collect { result ->
                    result.fold(
                        onSuccess = { rechargeConfig ->
                            // 构建支付方式列表
                            val paymentMethods = rechargeConfig.rechargeTypeList.mapNotNull { typeId ->
                                when (typeId) {
                                    // Only ids 1 and 2 are known, and mapNotNull drops any others.
                                    // For example, a list of [1, 3, 2] becomes Alipay and WeChat
                                    // in that order. purchase relies on the same id mapping.
                                    1 -> PaymentMethod("支付宝支付", R.drawable.ic_shell_alipay, typeId)
                                    2 -> PaymentMethod("微信支付", R.drawable.ic_shell_wx, typeId)
                                    else -> null
                                }
                            }
                            
                            // 构建套餐列表
                            val shellPackages = rechargeConfig.rechargeConfigList.map { config ->
                                // 解析贝壳数量
                                val shellCount = config.originalQuantity.toIntOrNull() ?: 0
                                // amount falls back to 0 when originalQuantity is not an integer
                                // string: "100" gives 100, while "100.5" or "" gives 0.
                                // baseQuantity always keeps the raw string.
                                ShellPackage(
                                    amount = shellCount,
                                    price = "¥${config.amount}",
                                    baseQuantity = config.originalQuantity,
                                    additionalQuantity = config.additionalQuantity,
                                    spuId = config.spuId
                                )
                            }
                            
                            updateState { 
                                // The first package and the first method are preselected, so every
                                // reload resets the user's choice. If either list is empty, that
                                // selection becomes null and purchase will ask the user to choose.
                                it.copy(
                                    isLoading = false,
                                    shopId = rechargeConfig.shopId,
                                    shellPackages = shellPackages,
                                    rechargeConfigs = rechargeConfig.rechargeConfigList,
                                    paymentMethods = paymentMethods,
                                    selectedPackage = shellPackages.firstOrNull(),
                                    selectedPaymentMethod = paymentMethods.firstOrNull(),
                                    error = null
                                )
                            }
                        },
                        onFailure = { error ->
                            updateState { 
                                it.copy(
                                    isLoading = false,
                                    error = "加载充值配置失败: ${error.message}"
                                )
                            }
                            sendEffect(ShellPurchaseEffect.ShowMessage("加载充值配置失败: ${error.message}"))
                        }
                    )
                }
        }
    }
    
    /**
     * 加载贝壳余额
     */
    fun loadShellBalance() {
        viewModelScope.launch {
            shellRepository.getShellConfig()
                .catch { e ->
                    LogModule.Network.error("获取贝壳余额失败\n${e.stackTraceToString()}")
                    // On either kind of failure the balance in state is left unchanged, and both
                    // the log and a user message are produced.
                    sendEffect(ShellPurchaseEffect.ShowMessage("获取余额失败: ${e.message}"))
                }
                .collect { result ->
                    result.fold(
                        onSuccess = { balance ->
                            updateState { it.copy(shellBalance = balance) }
                        },
                        onFailure = { error ->
                            LogModule.Network.error("获取贝壳余额失败\n${error.stackTraceToString()}")
                            sendEffect(ShellPurchaseEffect.ShowMessage("获取余额失败: ${error.message}"))
                        }
                    )
                }
        }
    }
    
    /**
     * 选择套餐
     */
    fun selectPackage(shellPackage: ShellPackage) {
        // Stores the package as given. Its spuId is what processPayment later sends when creating
        // the order.
        updateState { it.copy(selectedPackage = shellPackage) }
    }
    
    /**
     * 提交支付
     */
    fun purchase() {
        val state = state.value
        // A single state snapshot is read, and shopId is also taken from it later. The guards run
        // in order: package, method, Activity. The first two share one message, so the user cannot
        // tell which selection is missing.
        val selectedPackage = state.selectedPackage ?: return sendEffect(ShellPurchaseEffect.ShowMessage("请选择套餐和支付方式"))
        val selectedPaymentMethod = state.selectedPaymentMethod ?: return sendEffect(ShellPurchaseEffect.ShowMessage("请选择套餐和支付方式"))
        val currentActivity = activity ?: return sendEffect(ShellPurchaseEffect.ShowMessage("无法获取当前页面，请重试"))
        
        // The flag is set before the type mapping and the install check, so each early return
        // below must clear it again.
        updateState { it.copy(isPaymentProcessing = true) }
        
        // 根据选择的支付方式处理支付
        val paymentType = when (selectedPaymentMethod.typeId) {
            1 -> PaymentType.ALIPAY
            2 -> PaymentType.WECHAT_PAY
            else -> {
                sendEffect(ShellPurchaseEffect.ShowMessage("不支持的支付方式"))
                updateState { it.copy(isPaymentProcessing = false) }
                return
            }
        }
        
        // 检查支付功能是否可用
        if (!paymentRepository.isPaymentSupported(paymentType)) {
            // The message is chosen by the already mapped type. At this point paymentType can only
            // be ALIPAY or WECHAT_PAY.
            val errorMsg = when (paymentType) {
                PaymentType.ALIPAY -> "未安装支付宝，请先安装支付宝应用"
                PaymentType.WECHAT_PAY -> "未安装微信，请先安装微信应用"
                else -> "不支持的支付方式"
            }
            sendEffect(ShellPurchaseEffect.ShowMessage(errorMsg))
            updateState { it.copy(isPaymentProcessing = false) }
            return
        }
        
        // shopId comes from the snapshot read at the start of purchase, and spuId comes from the
        // selected package.
        processPayment(currentActivity, paymentType, state.shopId, selectedPackage.spuId)
    }
    
    /**
     * 处理支付流程 - 两步式：创建订单 + 发起支付
     */
    private fun processPayment(activity: Activity, paymentType: PaymentType, shopId: Long, spuId: Long) {
        // The first step, creating the order, must succeed at both levels, the Result and the
        // response's isSuccess with non-null data, before launchPayment runs. Every other path
        // clears the flag and emits PaymentFailureEvent.
        viewModelScope.launch {
            // 第一步：调用支付下单接口
            paymentRepository.createPaymentOrder(paymentType, shopId, spuId)
            .catch { error ->
                LogModule.Network.error("支付过程中发生错误\n${error.stackTraceToString()}")
                updateState { it.copy(isPaymentProcessing = false) }
                sendEffect(ShellPurchaseEffect.PaymentFailureEvent("支付失败: ${error.message}"))
            }
            .collect { orderResult ->
                orderResult.fold(
                    onSuccess = { orderResponse ->
                        if (orderResponse.isSuccess && orderResponse.data != null) {
                            // 第二步：发起支付
                            launchPayment(
                                activity = activity,
                                paymentType = paymentType,
                                orderNo = orderResponse.data.cashierOrderNo,
                                payInfo = orderResponse.data.payInfo
                            )
                        } else {
                            // 支付下单失败
                            val errorMessage = orderResponse.msg ?: "创建订单失败"
                            // When the response carries no msg, "创建订单失败" is used, so the failure
                            // event always has text.
                            LogModule.Network.error("支付下单失败: $errorMessage")
                            updateState { it.copy(isPaymentProcessing = false) }
                            sendEffect(ShellPurchaseEffect.PaymentFailureEvent("支付失败: $errorMessage"))
                        }
                    },
                    onFailure = { error ->
                        // 下单请求失败
                        LogModule.Network.error("支付下单失败\n${error.stackTraceToString()}")
                        updateState { it.copy(isPaymentProcessing = false) }
                        sendEffect(ShellPurchaseEffect.PaymentFailureEvent("支付失败: ${error.message}"))
                    }
                )
            }
        }
    }
    
    /**
     * 发起支付
     */
    private fun launchPayment(activity: Activity, paymentType: PaymentType, orderNo: String, payInfo: String) {
        // This runs in a new coroutine, separate from the order collection, and each emitted
        // PaymentResult is handled in turn. Statuses outside the four listed are ignored and leave
        // the flag unchanged.
        viewModelScope.launch {
            paymentRepository.startPayment(activity, paymentType, orderNo, payInfo)
                .catch { error ->
                    LogModule.Network.error("发起支付时发生错误\n${error.stackTraceToString()}")
                    updateState { it.copy(isPaymentProcessing = false) }
                    sendEffect(ShellPurchaseEffect.PaymentFailureEvent("发起支付失败: ${error.message}"))
                }
                .collect { paymentResult ->
                    when (paymentResult.status) {
                        PaymentStatus.SUCCESS -> {
                            updateState { it.copy(isPaymentProcessing = false) }
                            sendEffect(ShellPurchaseEffect.PaymentSuccessEvent("支付成功"))
                        }
                        // The flag stays true so the pay button stays blocked while the external
                        // app runs. It clears only when a later emission brings SUCCESS, CANCELLED
                        // or FAILURE, or the flow throws. If the flow ends after PENDING, the flag
                        // remains true.
                        PaymentStatus.PENDING -> {
                            // 支付处理中（如微信支付跳转到外部应用）
                            val paymentMethodName = if (paymentType == PaymentType.WECHAT_PAY) "微信" else "支付宝"
                            // 此处不设置 isPaymentProcessing = false
                            sendEffect(ShellPurchaseEffect.ShowMessage("已跳转至${paymentMethodName}支付"))
                        }
                        // A cancellation is shown as a plain message rather than a failure event,
                        // so the UI can treat it differently from FAILURE.
                        PaymentStatus.CANCELLED -> {
                            updateState { it.copy(isPaymentProcessing = false) }
                            sendEffect(ShellPurchaseEffect.ShowMessage("支付已取消"))
                        }
                        // paymentResult.message is inserted as is, so a null message shows up as
                        // the text "null" after the prefix.
                        PaymentStatus.FAILURE -> {
                            updateState { it.copy(isPaymentProcessing = false) }
                            sendEffect(ShellPurchaseEffect.PaymentFailureEvent("支付失败: ${paymentResult.message}"))
                        }
                        else -> {}
                    }
                }
        }
    }
}
