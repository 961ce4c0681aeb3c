/*
 * Serializable Action subtype holding one submachine identifier string, with data-class value
 * equality.
 */
package com.evrinor.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
data class SubmachineRegistered(val submachineIdentifier: String) : Action()
