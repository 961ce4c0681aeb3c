/*
 * Groups the ciphertext, its associated data and the nonce used to seal it into one serializable
 * value, which the decrypt extension reads back.
 */
package com.evrinor.crypto.ppe.aead

import com.evrinor.crypto.ppe.utils.AssociatedData
import kotlinx.serialization.Serializable

@Serializable
data class SymmetricAuthenticatedEncryptionData<EncryptedDataType, AssociatedDataType>(val encryptedData: SymmetricEncryptedData<EncryptedDataType>, val associatedData: AssociatedData<AssociatedDataType>, val nonce: SymmetricAuthenticatedEncryptionNonce) {


}
