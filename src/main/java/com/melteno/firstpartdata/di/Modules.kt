/*
 * Koin definitions for the SDK's own container, all declared as single. uiModule holds the
 * lifecycle use case, dataModule the storage and repositories, domainModule the use cases, and
 * eventModule the trigger.
 */
package com.melteno.firstpartdata.di

import com.melteno.firstpartdata.data.AdDao
import com.melteno.firstpartdata.data.AdRepository
import com.melteno.firstpartdata.data.GameTimeDataSource
import com.melteno.firstpartdata.data.TimeDataSource
import com.melteno.firstpartdata.data.TimeStatisticsRepository
import com.melteno.firstpartdata.data.TimeStatisticsRepositoryImp
import com.melteno.firstpartdata.listener.Trigger
import com.melteno.firstpartdata.usecase.GetLoginDaysUsecase
import com.melteno.firstpartdata.usecase.SendEventUsecase
import com.melteno.firstpartdata.usecase.SetAppLifeCircleUsecase

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import org.koin.core.qualifier.named
import org.koin.dsl.module

val uiModule = module {
    single { SetAppLifeCircleUsecase() }
}

val dataModule = module {
    // Named so that TimeStatisticsRepositoryImp receives it through get(named("IODispatcher")),
    // apart from any unnamed dispatcher.
    single<CoroutineDispatcher>(named("IODispatcher")) { Dispatchers.IO }
    // SupervisorJob keeps one failing child coroutine from cancelling the others in this shared
    // scope.
    single<CoroutineScope> { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    // it holds the parameters passed at resolution; because single keeps its first instance, only
    // the parameters of the first lookup are used.
    single<DataStore<Preferences>> { PreferencesDataStoreProvider(this, it) }
    single<AdDao> { AdDaoProvider(this, it) }
    single { AdRepository(get()) }
    single<TimeDataSource> { GameTimeDataSource(get()) }
    single<TimeStatisticsRepository> { TimeStatisticsRepositoryImp(get(), get(named("IODispatcher"))) }
}

val domainModule = module {
    single { GetLoginDaysUsecase(get()) }
    single { SendEventUsecase(get(), get(), get()) }
}

val eventModule = module {
    single<Trigger> { TriggerFactory(this, it) }
}
