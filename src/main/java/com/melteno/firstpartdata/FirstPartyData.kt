package com.melteno.firstpartdata

import android.app.Application
import android.content.Context

import com.melteno.firstpartdata.common.ifInitialized
import com.melteno.firstpartdata.data.TimeStatisticsRepository
import com.melteno.firstpartdata.di.FirstPartyDataKoinContext
import com.melteno.firstpartdata.di.FirstPartyKoinComponent
import com.melteno.firstpartdata.di.dataModule
import com.melteno.firstpartdata.di.domainModule
import com.melteno.firstpartdata.di.eventModule
import com.melteno.firstpartdata.di.uiModule
import com.melteno.firstpartdata.listener.AnalyticsService
import com.melteno.firstpartdata.listener.Trigger
import com.melteno.firstpartdata.model.Country
import com.melteno.firstpartdata.model.FirstPartyDataConfig
import com.melteno.firstpartdata.model.Log
import com.melteno.firstpartdata.usecase.SendEventUsecase
import com.melteno.firstpartdata.usecase.SetAppLifeCircleUsecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import org.koin.core.context.GlobalContext
import org.koin.dsl.koinApplication
import kotlin.properties.Delegates

object FirstPartyData : FirstPartyKoinComponent() {
    lateinit var currentCountry: Country
    var isInitialized = false
    /**
     * Reading this before init assigns it throws IllegalStateException.
     */
    private var firstLaunchTime: Long by Delegates.notNull()
    val analyticsServices = mutableListOf<AnalyticsService>()
    private val mutex = Mutex()

    private val setAppLifeCircleUsecase by inject<SetAppLifeCircleUsecase>()

    private val timeRepository by inject<TimeStatisticsRepository>()
    private val coroutineDispatcher by inject<CoroutineDispatcher>(named("IODispatcher"))
    private val coroutineScope by inject<CoroutineScope>()
    private val sentEventUsecase by inject<SendEventUsecase>()

    /**
     * 获取 FirstParty SDK 提供的状态变更触发器
     * 用于设置条件变更触发器
     */
    val trigger by inject<Trigger>()

    /**
     * Initializes the FirstPartyData SDK with the given application and configuration.
     * This method must be called before any other methods of the SDK.
     *
     * @param application The application used to initialize the SDK.
     * @param config The SDK configuration (test mode, first launch time, country).
     */
    fun init(application: Application, config: FirstPartyDataConfig) {
        // Every failure is only printed, so init never throws to the caller.
        try {
            // Logging is set up before the repeat-call check, so every call to init reinitializes
            // it, even when the rest is skipped.
            Log.init(application.applicationContext)

            // A second init returns here, so a different test mode, launch time or country in a
            // later config is ignored.
            if (isInitialized) {
                Log.info("init: already initialized")
                return
            }

            Log.setTestMode(config.isTestMode)
            firstLaunchTime = config.firstLaunchTime
            Log.important("init: test mode enabled: ${config.isTestMode}")

            // Unknown country names fall back to UNKNOWN
            currentCountry = try {
                // valueOf needs the exact, case-sensitive constant name; any other spelling, or an
                // empty string, lands in UNKNOWN.
                Country.valueOf(config.country)
            } catch (e: Exception) {
                Country.UNKNOWN
            }
            initKoinApplication(application.applicationContext)

            // If the host app already has a global Koin, the SDK's own application is not made
            // global and stays only in FirstPartyDataKoinContext.
            if (!isKoinStarted()) {
                GlobalContext.startKoin(FirstPartyDataKoinContext.koinApplication)
            }

            // The flag is set before the launch-time and lifecycle steps, so if they throw, a
            // later init will not retry them.
            isInitialized = true

            initLastLaunchTime()
            setAppLifeCircleUsecase.setAppLifeCircleEvent(application,
                { timeRepository.startTimeStatistics() },
                { timeRepository.stopTimeStatistics() })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initLastLaunchTime() {
        try {
            // The job belongs to coroutineScope, not to runBlocking, so runBlocking returns
            // without waiting for the write to finish.
            runBlocking {
                coroutineScope.launch(coroutineDispatcher) {
                    // The mutex keeps the read and the write together, so overlapping calls store
                    // the first launch time only once.
                    mutex.withLock {
                        if ((timeRepository.getLastLaunchTime() ?: 0L) == 0L) {
                            timeRepository.setLastLaunchTime(
                                first = if (firstLaunchTime > 0) {
                                    firstLaunchTime
                                } else {
                                    System.currentTimeMillis()
                                },
                                sync = true
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 添加分析服务并开始监听生命周期事件
     *
     * 已初始化的前提下才会添加分析服务!
     * @param analyticsService 分析服务
     */
    fun addAnalyticsService(analyticsService: AnalyticsService) {
        ifInitialized {
            analyticsServices.add(analyticsService)
            setAppLifeCircleUsecase.setAppLifeCircleEvent(
                { analyticsService.onAppForeGround() },
                { analyticsService.onAppBackGround() },
                true, isSilent = true
            )
        }
    }

    /**
     * Checks whether the Koin application has been started.
     *
     * @return `true` if the Koin application has been started, `false` otherwise.
     */
    private fun isKoinStarted(): Boolean = GlobalContext.getOrNull() != null

    /**
     * Initializes the Koin application context with the given application context and default dependencies.
     *
     * This method should be called only once during the application startup.
     *
     * @param applicationContext The application context to initialize the Koin application.
     */
    private fun initKoinApplication(applicationContext: Context) {
        try {
            FirstPartyDataKoinContext.koinApplication = koinApplication {
                androidLogger()
                androidContext(applicationContext)
                modules(uiModule, dataModule, domainModule, eventModule)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the version of the FirstPartyData SDK that is currently being used.
     *
     * This method always returns "0.0.31".
     *
     * @return The version of the FirstPartyData SDK.
     */
    fun getVersion(): String {
        val version = "0.0.31"
        Log.important("getVersion: $version")
        return version
    }

    /**
     * 发送自定义事件
     */
    fun sentEvent() {
        ifInitialized {
            // This returns at once, and the evaluation result is only logged, never returned.
            coroutineScope.launch(coroutineDispatcher) {
                val evaluateResult = sentEventUsecase(currentCountry, analyticsServices)
                Log.important("sentEvent: evaluateSentEvent result: $evaluateResult")
            }
        }
    }
}
