/*
 * Action reporting that the rename with this operation id failed; the reason is null unless one is
 * given.
 */
package com.evrinor.identity.client.common.statemachine

data class RenameDeviceFailure(val operationId: UInt, val failureReason: String? = null) : IdentityDeviceOperationAction()
