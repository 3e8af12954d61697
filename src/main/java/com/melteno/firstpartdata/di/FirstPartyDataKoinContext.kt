package com.melteno.firstpartdata.di

import org.koin.core.KoinApplication

/**
 * The SDK's own Koin application, kept apart from a Koin the host app may start.
 */
object FirstPartyDataKoinContext {
    lateinit var koinApplication: KoinApplication
}
