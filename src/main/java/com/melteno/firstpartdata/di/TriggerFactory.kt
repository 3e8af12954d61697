/*
 * Supplies the Trigger implementation as an AdEventTrigger, built from the AdRepository and
 * GetLoginDaysUsecase that are resolved from the same Koin scope.
 */
package com.melteno.firstpartdata.di

import com.melteno.firstpartdata.AdEventTrigger
import com.melteno.firstpartdata.data.AdRepository
import com.melteno.firstpartdata.listener.Trigger
import com.melteno.firstpartdata.usecase.GetLoginDaysUsecase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TriggerFactory : (Scope, ParametersHolder) -> Trigger {
    /**
     * The parameters holder is not used.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Trigger =
        AdEventTrigger(scope.get<AdRepository>(), scope.get<GetLoginDaysUsecase>())
}
