/*
 * Type token that captures StorageControllerConfiguration as a full Kodein type.
 */
package com.evrinor.memento.common.components

import org.kodein.type.TypeReference

internal object StorageControllerConfigurationTypeReference : TypeReference<StorageControllerConfiguration>()
