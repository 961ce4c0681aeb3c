/*
 * Type token that captures EncryptionPersistor as a full Kodein type.
 */
package com.evrinor.memento.common.components

import com.evrinor.common.components.EncryptionPersistor

import org.kodein.type.TypeReference

internal object EncryptionPersistorTypeReference : TypeReference<EncryptionPersistor>()
