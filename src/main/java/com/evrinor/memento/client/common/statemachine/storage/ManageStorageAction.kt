/*
 * Serializable sealed subtype of StorageAction; Kotlin requires its subclasses in this package and
 * module.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

/**
 * Being sealed lets kotlinx.serialization encode its serializable subclasses polymorphically.
 */
@Serializable
sealed class ManageStorageAction: StorageAction()
{

}
