/*
 * Creates the Preferences DataStore for the Koin scope, backed by the file
 * "base_preferences.preferences_pb" and run on the dispatcher that is registered under the
 * qualifier "IODispatcher".
 */
package com.melteno.firstpartdata.di

import androidx.datastore.dataStoreFile
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object PreferencesDataStoreProvider : (Scope, ParametersHolder) -> DataStore<Preferences> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DataStore<Preferences> {
        val ioDispatcher: CoroutineDispatcher = scope.get(qualifier = named("IODispatcher"))
        // The SupervisorJob keeps the DataStore's scope alive if one of its child coroutines
        // fails, and the file path is resolved only when DataStore first needs it.
        return PreferenceDataStoreFactory.create(scope = CoroutineScope(ioDispatcher + SupervisorJob()),
            produceFile = { scope.androidContext().dataStoreFile(fileName = "base_preferences.preferences_pb") })
    }
}
