/*
 * Builds the Room database file "ad-database" from the Koin scope's Android context and returns
 * its AdDao, for use as a Koin definition.
 */
package com.melteno.firstpartdata.di

import androidx.room.Room
import com.melteno.firstpartdata.data.AdDao
import com.melteno.firstpartdata.data.AdDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AdDaoProvider : (Scope, ParametersHolder) -> AdDao {

    override fun invoke(scope: Scope, parameters: ParametersHolder): AdDao {
        // Each call builds a new database instance, and the parameters are ignored.
        return Room.databaseBuilder(
            context = scope.androidContext(),
            klass = AdDatabase::class.java,
            name = "ad-database"
        ).build().adDao()
    }
}
