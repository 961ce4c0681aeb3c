/*
 * Gives the identity state machine domain names for primitive and generic types.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.statemachine.SubMachineOperationTracking

/**
 * Names the handlers use for the id addOperation hands out, the raw exchange point code, the
 * identity operation tracking and an entry of the user's device list.
 */
typealias UniqueOperationId = UInt

/**
 * Aliases add no checks: any String is accepted where an ExchangePointCode is expected.
 */
typealias ExchangePointCode = String

typealias IdentityOperationsState = SubMachineOperationTracking<IdentityOperationType>

typealias UserDevice = Device
