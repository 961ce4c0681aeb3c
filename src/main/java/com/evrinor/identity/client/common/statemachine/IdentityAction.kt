/*
 * Declares the serializable sealed root that every identity action extends, itself deriving from
 * the shared Action base.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.Action
import kotlinx.serialization.Serializable

@Serializable
sealed class IdentityAction : Action()
