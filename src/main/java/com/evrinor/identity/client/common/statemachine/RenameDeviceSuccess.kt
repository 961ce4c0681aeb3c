/*
 * Action reporting that the rename with this operation id succeeded.
 */
package com.evrinor.identity.client.common.statemachine

data class RenameDeviceSuccess(val operationId: UInt) : IdentityDeviceOperationAction()
