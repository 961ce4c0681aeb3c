package com.evrinor.common.client.reporting

import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine body that sends one report, for CommonAcraReporter.sendReport to launch.
 */
internal fun sendReportBlock(
    onReportSent: () -> Unit,
    cause: Throwable?,
    fullLog: String?,
    title: String
): suspend CoroutineScope.() -> Unit = {
    sendReportRequest(onReportSent, cause, fullLog, title)
}
