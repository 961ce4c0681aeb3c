/*
 * Singleton action marked serializable, so kotlinx.serialization can encode it as an object.
 */
package com.evrinor.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
object ResetDevice : Action()
