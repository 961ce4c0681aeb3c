/*
 * Registers the EncryptionPersistor binding in a Kodein builder, building EncryptionPersistorImpl
 * from dependencies that are resolved from the same container.
 */
@file:JvmName("EncryptedWhenStoredKt")

package com.evrinor.common.client.components

import com.evrinor.common.components.EncryptionPersistor
import org.kodein.di.DI
import org.kodein.di.bindSingleton
import org.kodein.di.instance

fun DI.MainBuilder.encryptionPersistor() {
    // Bound as a singleton, so all dependents share one persistor instance.
    bindSingleton<EncryptionPersistor> {
        // Every dependency is resolved by type when the singleton is built; only the named storage
        // also passes an argument.
        EncryptionPersistorImpl(
            appLockManager = instance(),
            oldDeprecatedUnnamedStorage = instance(),
            namedStorage = instance(arg = "EncryptedWhenStored"),
            json = instance(),
            shutdownNotifier = instance()
        )
    }

}
