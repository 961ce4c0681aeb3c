/*
 * Sends reports in the background: sendReport launches a coroutine on a shared Default-dispatcher
 * scope and returns without waiting for it.
 */
package com.evrinor.common.client.reporting

import com.evrinor.common.client.components.HttpClientLoggerBridge
import com.evrinor.common.client.components.platformDependentHttpClient
import com.evrinor.utils.logging.LoggerFactory
import com.evrinor.utils.versioning.getBuildVersionName
import io.ktor.client.HttpClient
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

object CommonAcraReporter {
    val acraReporterCoroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * A report gets a fresh random UUID and the build's version name unless they are given;
     * SerialName sets the JSON keys, so title is sent as USER_COMMENT.
     */
    @Serializable
    data class SimpleCommonReport(
        @SerialName("REPORT_ID")
        val reportId: String = UUID.randomUUID().toString(),
        @SerialName("APP_VERSION_NAME")
        val versionName: String = getBuildVersionName(),
        @SerialName("LOGCAT")
        val logcat: String? = null,
        @SerialName("STACK_TRACE")
        val stackTrace: String,
        @SerialName("USER_COMMENT")
        val title: String
    )


    /**
     * throwable and fullLog may be null; onComplete is passed to the launched block, not called
     * here.
     */
    fun sendReport(message: String, throwable: Throwable?, fullLog: String? = null, onComplete: () -> Unit = EmptyReportSentCallback) {
        acraReporterCoroutineScope.launch(
            block = sendReportBlock(
                onReportSent = onComplete,
            cause = throwable,
            fullLog = fullLog,
            title = message
        ))
    }

    /**
     * Declared before acraHttpClient, so it is already set if the client's setup reads it while
     * this object initializes.
     */
    val httpClientLogger =
        HttpClientLoggerBridge(logger = LoggerFactory.createLogger("AcraHttpClient"))

    val acraHttpClient: HttpClient = platformDependentHttpClient(AcraHttpClientConfigurer)


}
