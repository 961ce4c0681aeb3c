/*
 * Another type token for StorageControllerConfiguration, with the same target type.
 */
package com.evrinor.memento.common.components

import org.kodein.type.TypeReference

internal object StorageControllerConfigurationTypeReference2 : TypeReference<StorageControllerConfiguration>()
