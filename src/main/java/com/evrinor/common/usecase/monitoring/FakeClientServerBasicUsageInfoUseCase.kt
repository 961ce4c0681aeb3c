/*
 * Answers the client-side usage query with canned figures and never contacts a server; the target
 * name and key are ignored, and the load is always 2.0.
 */
package com.evrinor.common.usecase.monitoring

import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import kotlinx.datetime.Clock
import kotlin.time.Duration.Companion.days

class FakeClientServerBasicUsageInfoUseCase(
        val clock: Clock = Clock.System
): ServerBasicUsageInfoUseCase.ClientServerBasicUsageInfoUseCase {
    override suspend fun getServerBasicUsageInfo(
            targetServer: String,
            targetServerPublicKey: SignaturePublicKey
    ): ServerBasicUsageInfo {
        // The clock is read once so the window spans exactly one day; passing a fixed Clock makes
        // results repeatable.
        val now = clock.now()

        return ServerBasicUsageInfo(
                reportStartTime = now - 1.days,
                reportEndTime = now,
                systemLoadAverage = 2.0
        
        )
    }
}
