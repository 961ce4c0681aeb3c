package com.evrinor.common.client.reporting

import com.evrinor.common.client.reporting.CommonAcraReporter.SimpleCommonReport
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod

internal suspend inline fun sendReportRequest(
    crossinline onReportSent: () -> Unit,
    cause: Throwable?,
    fullLog: String,
    title: String
) {
    CommonAcraReporter.acraHttpClient.request("https://reports.example:8080/report") {
        method = HttpMethod.Post
        // A null cause still yields a report, with a fixed placeholder in place of the stack
        // trace.
        setBody(SimpleCommonReport(throwable = cause?.stackTraceToString() ?: "Throwable was null!", fullLog = fullLog, title = title))
    }
    // Runs only after the request returns; a thrown request error skips it.
    onReportSent()
}
