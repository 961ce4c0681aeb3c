/*
 * Type token that captures DropboxRemoteStorageController as a full Kodein type.
 */
package com.evrinor.memento.common.components

import org.kodein.type.TypeReference

internal object DropboxRemoteStorageControllerTypeReference : TypeReference<DropboxRemoteStorageController>()
