/*
 * Type token that captures RemoteStorageProvider as a full Kodein type.
 */
package com.evrinor.memento.common.components

import org.kodein.type.TypeReference

internal object RemoteStorageProviderTypeReference : TypeReference<RemoteStorageProvider>()
