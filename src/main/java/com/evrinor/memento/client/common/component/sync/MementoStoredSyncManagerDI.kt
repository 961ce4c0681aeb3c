/*
 * Registers MementoStoredSyncManager as the single StoredSyncManager, built with an
 * EncryptionPersistor resolved from the container.
 */
@file:JvmName("MementoStoredSyncManagerKt")

package com.evrinor.memento.client.common.component.sync

import org.kodein.di.DI
import org.kodein.di.bindSingleton
import org.kodein.di.instance

fun DI.MainBuilder.mementoSyncManager() {
    bindSingleton<StoredSyncManager> { MementoStoredSyncManager(instance()) }
}
