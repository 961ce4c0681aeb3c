/*
 * Issues a renewed identity ticket for a device. It signs, with a fixed test server key set, a
 * ticket that reuses the device's own identity chain and is valid from now for one day. The ticket
 * data is serialized to JSON, signed, and attached to a copy of the device together with the
 * signer's chain.
 */
package com.evrinor.identity.common.usecase.devices

import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.EvriNorIdentityTicket
import com.evrinor.common.model.crypto.TicketValidityAndChain
import com.evrinor.common.test.testServerKeySet
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import kotlinx.datetime.Clock
import kotlin.time.Duration.Companion.days

/**
 * Test only implementation that issues tickets with HARDCODED test servers private key
 */
class FakeServerRefreshEvriNorTicketUseCase : RefreshEvriNorTicketUseCase.RefreshEvriNorTicketUseCaseServer {
    override fun issueNewEvriNorTicket(requestorDevice: Device): Device {

        val evriNorIdentityChain = requestorDevice.deviceIdentityChain
        val testServerKeyset = testServerKeySet("FakeServer")
        // Both validity bounds come from this single instant, so the window is exactly one day;
        // for example, 12:00 now gives validity until 12:00 the next day.
        val now = Clock.System.now()

        val newTicketValidityAndChain = TicketValidityAndChain(
                evriNorIdentityChain.chain,
                now,
                now.plus(1.days)
        )

        // The cast only attaches the ticket type to the signature over the JSON string, and
        // generic erasure means nothing is checked at runtime.
        @Suppress("UNCHECKED_CAST")
        val signedData = CryptoSignature.signString(
            cryptoJson.encodeToString(TicketValidityAndChain.serializer(), newTicketValidityAndChain),
            testServerKeyset.universalKeySet.signatureKeyPair.secretKey
        ) as SignedData<TicketValidityAndChain>

        // Only the ticket is replaced; every other device field keeps its value.
        return requestorDevice.copy(
            evriNorIdentityTicket = EvriNorIdentityTicket(signerChain = testServerKeyset.identityChain, signedTicket = signedData)
        )
    }
}
