package com.evrinor.common.client.components

import org.kodein.di.DI
import org.kodein.di.bindSingleton
import org.kodein.di.instance

/**
 * Registers one shared AppLockManager whose storage is resolved through the appLockManagerStorage
 * tag.
 */
fun DI.MainBuilder.appLockManager(appUnlockCode: String?) {
    bindSingleton<AppLockManager> {
        AppLockManagerImpl(
            instance(),
            instance(arg = "appLockManagerStorage"),
            appUnlockCode
        )
    }
}
