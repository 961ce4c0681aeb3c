/*
 * Posts a crash report to a local Javalin endpoint named by the acra.report.url system property.
 * It then checks the request: Basic authorization, and JSON fields built from the message and the
 * throwable.
 */
package com.evrinor.common.client.reporting

import io.javalin.Javalin
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class CommonAcraReporterTest {
    @Test
    fun crashReportIsPostedWithItsFields() {
        // The server handler completes this with the Authorization header and body of the first
        // post it receives.
        val received = CompletableDeferred<Pair<String?, String>>()
        val server = Javalin.create()
            .post("/report") { ctx -> received.complete(ctx.header("Authorization") to ctx.body()) }
            .start("127.0.0.1", 0)
        System.setProperty("acra.report.url", "http://127.0.0.1:${server.port()}/report")
        try {
            val sent = CompletableDeferred<Unit>()
            CommonAcraReporter.sendReport(
                message = "Uncaught exception",
                throwable = IllegalStateException("boom"),
                onComplete = { sent.complete(Unit) }
            )
            // Waits for both the reporter's onComplete and the server's receipt, failing after 30
            // seconds.
            val (authorization, body) = runBlocking { withTimeout(30_000) { sent.await(); received.await() } }

            // The report host gets the credentials of the settings without a challenge
            val credentials = Base64.getEncoder().encodeToString("test-acra-login:test-acra-password".toByteArray())
            assertEquals("Basic $credentials", authorization)
            val report = Json.parseToJsonElement(body).jsonObject
            assertEquals("Uncaught exception", report["USER_COMMENT"]!!.jsonPrimitive.content)
            assertTrue(report["STACK_TRACE"]!!.jsonPrimitive.content.startsWith("java.lang.IllegalStateException: boom"))
            // report[...] returns Kotlin null for a missing key, so comparing with JsonNull also
            // proves that LOGCAT is present.
            assertEquals(JsonNull, report["LOGCAT"])
            assertTrue(report["REPORT_ID"]!!.jsonPrimitive.content.isNotEmpty())
            assertTrue("APP_VERSION_NAME" in report)
        } finally {
            server.stop()
            // The property is cleared so later tests do not post to a stopped server.
            System.clearProperty("acra.report.url")
        }
    }
}
