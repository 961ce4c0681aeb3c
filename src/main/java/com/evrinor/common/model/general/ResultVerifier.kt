/*
 * Lets implementers check a signed Result against the root public key from their
 * ClientKeyManagement and then decode it, leaving success or failure for the caller to handle.
 */
package com.evrinor.common.model.general

import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson

public interface ResultVerifier {

    public val clientKeyManagement: ClientKeyManagement

    public fun SignedData<Result>.verifyAndUnwrap(): Result {
        val publicKey = clientKeyManagement.provideRootPublicKey()
        val stringData = CryptoSignature.verifyAndReturnDataAsString(this, publicKey)
        return cryptoJson.decodeFromString(Result.serializer(), stringData)
    }
}
