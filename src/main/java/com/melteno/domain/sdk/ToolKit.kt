/*
 * Process-wide entry point that sets the SDK up once: init stores the config, registers itself as
 * the error handler, resolves the country, builds a Koin application and starts it globally if
 * none is running, then initializes the statistics and event cores, records launch times, starts
 * foreground-time tracking and counts an app open. The injected members resolve lazily on first
 * access, and init reads statisticsCore only after the Koin setup. start passes an EventListener
 * in on a coroutine, and errors reaching onError are logged and forwarded to that listener once it
 * is set.
 */
package com.melteno.domain.sdk

import android.app.Application
import android.content.Context
import com.melteno.common.model.config.Setting
import com.melteno.common.model.config.ToolKitConfig
import com.melteno.common.model.event.ErrorHandler
import com.melteno.common.model.event.EventListener
import com.melteno.common.model.event.ExceptionHandlerRegistry
import com.melteno.common.model.statistics.Country
import com.melteno.domain.sdk.di.ToolKitKoinComponent
import com.melteno.domain.sdk.di.ToolkitKoinContext
import com.melteno.domain.sdk.usecase.SetEventListenerUsecase
import com.melteno.eventusecase.EventCore
import com.melteno.eventusecase.EventCoreInitializer
import com.melteno.googlead.common.utils.TKLog
import com.melteno.statistics.StatisticsCore
import com.melteno.statistics.StatisticsCoreInitializer
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import org.koin.core.context.GlobalContext
import org.koin.dsl.koinApplication

object ToolKit : ToolKitKoinComponent(), ErrorHandler {

    const val TAG = "ToolKit"

    val version: String
        get() = "4.2.4"

    /**
     * Reading this before init has assigned it throws UninitializedPropertyAccessException.
     */
    lateinit var currentCountry: Country
    private var eventListener: EventListener? = null
    /**
     * Set only as the last step of init, so an exception partway through leaves it false and the
     * next init call reruns the whole sequence.
     */
    private var isInitialized = false

    val statisticsCore: StatisticsCore by inject()
    val eventCore: EventCore by inject()
    val setEventListenerUsecase: SetEventListenerUsecase by inject()

    private val coroutinescope: CoroutineScope by inject()

    fun init(application: Application, toolKitConfig: ToolKitConfig) {
        try {
            // Assigned before the already-initialized check, so a repeat call still replaces
            // Setting.config although nothing else is rerun.
            Setting.config = toolKitConfig

            if (isInitialized) {
                TKLog.i(TAG, "init: already initialized")
                return
            } else {
                TKLog.d(
                    TAG,
                    "init: test mode enabled: " + toolKitConfig.isTestMode + " version:" + version
                )
            }

            ExceptionHandlerRegistry.registerErrorHandler(this)

            currentCountry = try {
                // valueOf needs the exact constant name; any other string, including an empty one,
                // throws and falls back to UNKNOWN.
                Country.valueOf(toolKitConfig.country)
            } catch (e: Exception) {
                Country.UNKNOWN
            }

            val applicationContext = application.applicationContext
            initKoinApplication(applicationContext)
            // If the host app already started a global Koin, that one is kept and the toolkit's
            // application stays only in ToolkitKoinContext.
            if (!isKoinStarted()) {
                GlobalContext.startKoin(ToolkitKoinContext.koinApplication)
            }
            StatisticsCoreInitializer.init(
                applicationContext = applicationContext,
                currentCountry = currentCountry,
                isTestServer = toolKitConfig.isTestMode
            )
            EventCoreInitializer.init(
                applicationContext = applicationContext,
                currentCountry = currentCountry,
                config = toolKitConfig,
            )
            initLaunchTime(toolKitConfig.firstLaunchTime)
            startFrontGroundTimeTracking(application)

            statisticsCore.increaseAppOpenCount()
            isInitialized = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startFrontGroundTimeTracking(application: Application) {
        try {
            statisticsCore.startFrontGroundTimeTracking(application)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun start(eventListener: EventListener) {
        // setEventListener runs asynchronously on the injected scope, so the listener may not be
        // set when start returns and errors raised before then are not forwarded.
        coroutinescope.launch {
            setEventListener(eventListener)
        }
    }

    private fun isKoinStarted(): Boolean = GlobalContext.getOrNull() != null

    private fun initKoinApplication(context: Context) {
        try {
            ToolkitKoinContext.koinApplication =
                koinApplication(toolKitKoinApplication(context))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun setEventListener(eventListener: EventListener) {
        try {
            this.eventListener = eventListener
            // The use case is called as a function through its invoke operator.
            setEventListenerUsecase(eventListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initLaunchTime(firstLaunchTime: Long) {
        try {
            val currentTime = Date()
            // A first-launch time in the future is clamped to now, e.g. now plus one day is saved
            // as now.
            val firstLaunchTimeValue = if (firstLaunchTime > currentTime.time) {
                currentTime.time
            } else firstLaunchTime
            val oldFirstLaunchTime: Long = statisticsCore.firstLaunchTime
            // A stored 0 means no launch has been recorded yet, so both first and last launch
            // times are written; otherwise only the first launch time is rewritten, and only when
            // the stored value differs from the argument.
            if (oldFirstLaunchTime == 0L) {
                statisticsCore.saveFirstLaunchTime(firstLaunchTimeValue)
                statisticsCore.saveLastLaunchTime(currentTime.time)
            } else {
                if (oldFirstLaunchTime != firstLaunchTime) {
                    statisticsCore.saveFirstLaunchTime(firstLaunchTimeValue)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Logging depends on Setting.isLogEnabled and separates Exceptions from other Throwables, but
     * forwarding to the listener happens either way.
     */
    override fun onError(throwable: Throwable) {
        if (Setting.isLogEnabled) {
            if (throwable is Exception) {
                TKLog.d(TAG, "onException: $throwable")
            } else {
                TKLog.d(TAG, "onError: $throwable")
            }
        }
        eventListener?.onError(throwable)
    }
}
