/*
 * Recovers from one specific NullPointerException thrown while a MAX banner is attached to its
 * container. handleFailure first matches the exception's top stack frame and message, then reads a
 * remote switch. Only when both checks pass does it post destruction of the ad to the main thread,
 * log the failure, report a marker display error to the listener and report the exception. Each
 * recovery step runs through runSafely, so a failing step does not stop the ones after it.
 * isAttachFailure lets other code recognise the marker error built here.
 */
package com.melteno.strategy.max

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import com.applovin.impl.mediation.MaxErrorImpl
import com.applovin.impl.mediation.MediationServiceImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.melteno.googlead.common.model.DGAdRemoteConfig
import com.melteno.googlead.common.utils.DGAdHandler

/**
 * 兜底 MAX 横幅广告挂载时在 ViewGroup.dispatchAttachedToWindow 中
 * 调用 View.getVisibility() 抛出的 NPE。
 *
 * 仅在远程开关开启且命中该错误栈时做兜底恢复：
 * 在主线程销毁失败广告 -> 记录日志 -> 通知监听器展示失败 -> 上报异常。
 */
object MaxBannerAttachGuard {
    private const val REMOTE_SWITCH_KEY = "is_intercept_banner_crash"
    private const val TAG = "MaxBannerAttachGuard"
    private const val ERROR_MESSAGE = "DG_MAX_BANNER_ATTACH_NPE"
    /**
     * Created lazily on first use and bound to the main looper, so the destroy and report tasks
     * run on the UI thread whatever thread calls in.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 处理 Banner 挂载失败
     * @param parent MAX 广告 View 容器
     * @param ad MAX 广告实体
     * @param listener 广告监听
     * @param failure 广告抛出的错误
     * @param mediationService MAX 服务实现类 {@link MediationServiceImpl}
     * @return 是否已拦截该错误
     */
    @JvmStatic
    fun handleFailure(
        parent: ViewGroup,
        ad: MaxAd,
        listener: MaxAdListener?,
        failure: NullPointerException,
        mediationService: MediationServiceImpl
    ): Boolean {
        // An exception with an empty stack trace cannot be matched, so it is left to the caller by
        // returning false.
        val topFrame = failure.stackTrace.firstOrNull() ?: return false
        // All three conditions must hold: the top frame is ViewGroup.dispatchAttachedToWindow and
        // the message mentions View.getVisibility(); a null message fails the != true check.
        if (topFrame.className != "android.view.ViewGroup" ||
            topFrame.methodName != "dispatchAttachedToWindow" ||
            failure.message?.contains("android.view.View.getVisibility()") != true
        ) {
            return false
        }
        // If reading the switch throws, the error is reported and the NPE counts as not
        // intercepted.
        val isIntercept = try {
            DGAdRemoteConfig.getInstance().getBoolForKey(REMOTE_SWITCH_KEY, false)
        } catch (exception: Exception) {
            reportException(exception)
            return false
        }
        if (isIntercept) {
            // 第一步：切到主线程销毁失败的广告
            runSafely("安排失败广告的销毁任务") { handler.post { runSafely("销毁失败广告") { mediationService.destroyAd(ad) } } }
            // 第二步：记录当前的 adView 页面
            runSafely("记录 ${parent.javaClass.name} 中的挂载失败") { Log.e(TAG, "已跳过本次失败的 MAX 横幅广告挂载", failure) }
            // 第三步：通知 listener 广告展示失败
            runSafely("通知展示失败") { listener?.onAdDisplayFailed(ad, MaxErrorImpl(-1, ERROR_MESSAGE)) }
            reportException(failure)
            return true
        }
        return false
    }

    /**
     * Both the code and the message must match, so MAX errors that only share code -1 are not
     * taken as attach failures.
     */
    internal fun isAttachFailure(error: MaxError): Boolean {
        return error.code == -1 && error.message == ERROR_MESSAGE
    }

    /**
     * 执行操作，失败时上报并记录日志，不向外抛出
     */
    internal inline fun runSafely(operation: String, action: () -> Unit) {
        try {
            action()
        } catch (exception: Exception) {
            reportException(exception)
            try {
                Log.e(TAG, "MAX 横幅广告恢复失败，操作：$operation", exception)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Posting can itself throw, and DGAdHandler.onException can throw inside the posted task; both
     * cases fall back to logReportingFailure, so no Exception reaches the caller.
     */
    fun reportException(error: Exception) {
        try {
            handler.post {
                try {
                    DGAdHandler.onException(error)
                } catch (exception: Exception) {
                    logReportingFailure(exception)
                }
            }
        } catch (exception: Exception) {
            logReportingFailure(exception)
        }
    }

    private fun logReportingFailure(error: Exception) {
        try {
            Log.e(TAG, "MAX 横幅广告异常上报失败", error)
        } catch (ignored: Exception) {
        }
    }
}
