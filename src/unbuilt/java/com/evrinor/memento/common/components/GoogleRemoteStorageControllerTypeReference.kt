/*
 * Type token that captures GoogleRemoteStorageController as a full Kodein type.
 */
package com.evrinor.memento.common.components

import org.kodein.type.TypeReference

internal object GoogleRemoteStorageControllerTypeReference : TypeReference<GoogleRemoteStorageController>()
