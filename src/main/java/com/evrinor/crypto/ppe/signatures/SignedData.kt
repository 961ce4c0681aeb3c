/*
 * Wraps signed bytes, keeping content-based equality from its base class, and prints a short
 * Base64 preview. Verification is handed to CryptoSignature, which checks the bytes against a
 * public key and returns the payload as an array or as text.
 */
package com.evrinor.crypto.ppe.signatures

import com.evrinor.crypto.ppe.utils.BackedByUByteArrayWithEqualsAndOverride
import com.evrinor.utils.serialization.UByteArraySerializer
import kotlinx.serialization.Serializable

@Serializable
public data class SignedData<SignedType> (@Serializable(with = UByteArraySerializer::class) override val data: UByteArray) : BackedByUByteArrayWithEqualsAndOverride() {
    override fun toString(): String {
        // Empty data gets a fixed placeholder instead of a preview.
        return if (data.isEmpty()) {
            "[NO DATA]"
        } else {
            data.partialBase64String()
        }
    }

    /**
     * Which bytes are returned, and what happens when the key does not match, is decided in
     * CryptoSignature.
     */
    public fun verifyAndReturnUByteArray(signingKey: SignaturePublicKey): UByteArray {
        return CryptoSignature.verifyAndReturnDataAsArray(this, signingKey)
    }

    public fun toStringAfterVerify(signingKey: SignaturePublicKey): String {
        return CryptoSignature.verifyAndReturnDataAsString(this, signingKey)
    }
}
