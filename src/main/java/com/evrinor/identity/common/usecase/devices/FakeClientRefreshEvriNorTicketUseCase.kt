/*
 * Issues a freshly signed identity ticket for a device without contacting a server. It builds a
 * validity window around the requestor's chain, signs the JSON form with a test server key set,
 * and returns the device carrying the new ticket.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.EvriNorIdentityTicket
import com.evrinor.common.model.crypto.TicketValidityAndChain
import com.evrinor.common.test.testServerKeySet
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.datetime.Clock
import kotlinx.serialization.encodeToString

class FakeClientRefreshEvriNorTicketUseCase : RefreshEvriNorTicketUseCase.RefreshEvriNorTicketUseCaseClient {
    override suspend fun requestNewEvriNorTicket(requestorDevice: Device): Device {
        val requestorChain = requestorDevice.deviceIdentityChain
        // A new test server key set is built on every call; its identity chain becomes the
        // ticket's signer chain and its signature secret key signs the ticket.
        val serverKeys = testServerKeySet("FakeServer")

        val now = Clock.System.now()
        // The window runs one day from now. For example, a ticket made at 09:00 is valid until
        // 09:00 twenty-four hours later.
        val ticketValidityAndChain = TicketValidityAndChain(
            chain = requestorChain.chain,
            validFrom = now,
            validUntil = now + 1.toDuration(DurationUnit.DAYS)
        )

        val serverIdentityChain = serverKeys.identityChain
        val secretKey = serverKeys.universalKeySet.signatureKeyPair.secretKey
        val dataToBeSignedAsString: String = cryptoJson.encodeToString(
            ticketValidityAndChain
        )
        // The unchecked cast needs the suppression because generic type arguments are erased at
        // runtime, so the cast to SignedData of TicketValidityAndChain cannot be verified.
        @Suppress("UNCHECKED_CAST")
        val data = CryptoSignature.signString(dataToBeSignedAsString, secretKey) as SignedData<TicketValidityAndChain>
        val ticket = EvriNorIdentityTicket(
            signerChain = serverIdentityChain,
            signedTicket = data
        )
        // copy replaces only the ticket, so every other property of the requestor device is kept.
        return requestorDevice.copy(
            evriNorIdentityTicket = ticket
        )
    }
}
