/*
 * Type token that captures OneDriveRemoteStorageController as a full Kodein type.
 */
package com.evrinor.memento.common.components

import org.kodein.type.TypeReference

internal object OneDriveRemoteStorageControllerTypeReference : TypeReference<OneDriveRemoteStorageController>()
