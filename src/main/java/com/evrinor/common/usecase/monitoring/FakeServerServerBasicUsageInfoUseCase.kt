/*
 * Serves canned server-side usage figures: each call reports load 2.0 over the single day ending
 * at the injected clock's time, which tests can fix.
 */
package com.evrinor.common.usecase.monitoring

import kotlinx.datetime.Clock
import kotlin.time.Duration.Companion.days

class FakeServerServerBasicUsageInfoUseCase(
        val clock: Clock = Clock.System
): ServerBasicUsageInfoUseCase.ServerServerBasicUsageInfoUseCase {
    override fun getServerBasicUsageInfo(): ServerBasicUsageInfo {
        val now = clock.now()
        
        return ServerBasicUsageInfo(
                reportStartTime = now -1.days,
                reportEndTime = now,
                systemLoadAverage = 2.0
        )
    }
}
