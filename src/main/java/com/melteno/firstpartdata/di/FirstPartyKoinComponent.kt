package com.melteno.firstpartdata.di

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * A KoinComponent that resolves from the SDK's own Koin application.
 */
abstract class FirstPartyKoinComponent : KoinComponent {
    override fun getKoin(): Koin = FirstPartyDataKoinContext.koinApplication.koin
}
