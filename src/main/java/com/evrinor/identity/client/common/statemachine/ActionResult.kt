/*
 * Result of a state machine action, with a reason when it failed.
 */
package com.evrinor.identity.client.common.statemachine

public sealed interface ActionResult {
    public val isSuccess: Boolean
    public val failureReason: String?
}
