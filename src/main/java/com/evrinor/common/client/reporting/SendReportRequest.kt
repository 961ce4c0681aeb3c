/*
 * Posts one crash report to the configured report URL, then runs the caller's callback.
 */
package com.evrinor.common.client.reporting

import com.evrinor.common.client.reporting.CommonAcraReporter.SimpleCommonReport
import com.evrinor.common.deployment.AcraKeys
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod

internal suspend inline fun sendReportRequest(
    crossinline onReportSent: () -> Unit,
    cause: Throwable?,
    fullLog: String?,
    title: String
) {
    CommonAcraReporter.acraHttpClient.request(AcraKeys.reportUrl) {
        method = HttpMethod.Post
        // A null cause becomes fixed placeholder text, so stackTrace is never null.
        setBody(SimpleCommonReport(stackTrace = cause?.stackTraceToString() ?: "Throwable was null!", logcat = fullLog, title = title))
    }
    // Reached only if the request returns without throwing.
    onReportSent()
}
