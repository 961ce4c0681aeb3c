/*
 * Pairs a signer's permission chain with signed ticket validity data, and offers an empty ticket
 * built from no chain entries and zero signed bytes.
 */
package com.evrinor.common.model.crypto

import com.evrinor.crypto.ppe.signatures.SignedData
import kotlinx.serialization.Serializable

@Serializable
data class EvriNorIdentityTicket(
    val signerChain: ServerIdentityChainWithPermissions,
    val signedTicket: SignedData<TicketValidityAndChain>
) {
    companion object {
        val PLACEHOLDER_TICKER: EvriNorIdentityTicket = EvriNorIdentityTicket(
            ServerIdentityChainWithPermissions(emptyList()),
            SignedData(ubyteArrayOf())
        )
    }
}
