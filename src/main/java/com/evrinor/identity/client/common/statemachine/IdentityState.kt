/*
 * Holds the identity sub-machine's state as one immutable value: device registration, the current
 * and user devices, email and pending user id, adding-device progress and tracked operations. The
 * @Transient fields (the error alert, the app-too-old flags, the exchange-point Job, the user
 * email and the serialization-failure flag) are runtime-only and come back as their defaults after
 * deserialization. Changes go through copy, so each update yields a new state.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.PotentialUserId
import com.evrinor.common.statemachine.HasOperations
import com.evrinor.common.statemachine.State
import com.evrinor.common.statemachine.SubMachineOperationTracking
import com.evrinor.common.statemachine.SubMachineOperationTrackingVersionedSerializer
import com.evrinor.generated.serialization.versioned.evrinor_common.DeviceDataModelMarkerSerializer
import com.evrinor.identity.common.localization.IdentityStrings
import kotlinx.coroutines.Job
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class IdentityState(
    val deviceRegistered: Boolean = false,
    @Serializable(with = DeviceDataModelMarkerSerializer::class)
    val currentDevice: Device? = null,
    val emailUsedForCode: String? = null,

    val potentialUserId: PotentialUserId? = null,
    val addingDeviceState: AddingDeviceState? = null,
    val userDevices: List<@Serializable(with = DeviceDataModelMarkerSerializer::class) Device>? = null,
    val userSawRationale: Boolean = false,
    // Runtime-only values below are not serialized
    @Transient
    val errorAlert: RegisterOrSyncFailure? = null,
    @Transient
    val appTooOldSeen: Boolean = false,
    @Transient
    val appTooOld: Boolean = false,
    @Transient
    val creatingExchangePointJob: Job? = null,

    @Transient
    val userEmail: String? = null,
    @Transient
    val serializationFailure: Boolean = false,

    @Serializable(with = SubMachineOperationTrackingVersionedSerializer::class)
    override val operations: SubMachineOperationTracking<IdentityOperationType> = SubMachineOperationTracking(
        IdentityStrings.identitySubmachineStrings.operationsLabel
    ),
    ) : State, HasOperations<IdentityOperationType, IdentityState> {
    /**
     * Replaces only operations through copy, so the other fields, including the runtime-only ones,
     * carry over unchanged.
     */
    override fun updateOperations(newOperations: SubMachineOperationTracking<*>): IdentityState {
        return this.copy(operations = newOperations as SubMachineOperationTracking<IdentityOperationType>)
    }
}
