package com.evrinor.memento.common.usecase.user

import com.evrinor.common.model.general.Transmittable
import com.evrinor.crypto.ppe.signatures.SignedData
import kotlinx.serialization.Serializable

/**
 * Signed Memento's user creation record.
 */
@Serializable
data class SignedMementoUserCreationRecord(val record: SignedData<MementoUserCreationRecord>) : Transmittable
