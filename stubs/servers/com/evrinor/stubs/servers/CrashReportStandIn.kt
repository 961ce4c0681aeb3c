// Stands in for the crash report server (ACRA style) at AcraKeys.reportUrl, plain: takes the
// program's report (POST, JSON: REPORT_ID, APP_VERSION_NAME, LOGCAT, STACK_TRACE, USER_COMMENT, as
// CommonAcraReporter in common/client/reporting sends it) with basic auth AcraKeys.login/password,
// asking for it with a 401 and WWW-Authenticate: Basic realm="/" when it is missing or wrong; stores
// each report as a file in a folder and prints it on this console.
package com.evrinor.stubs.servers

import com.evrinor.common.deployment.AcraKeys
import io.javalin.http.Context
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

class CrashReportStandIn(private val directory: File) {

    private fun authorized(ctx: Context): Boolean {
        val expected = "Basic " + Base64.getEncoder().encodeToString("${AcraKeys.login}:${AcraKeys.password}".toByteArray(Charsets.UTF_8))
        return ctx.header("Authorization") == expected
    }

    private fun receive(ctx: Context) {
        if (!authorized(ctx)) {
            ctx.header("WWW-Authenticate", "Basic realm=\"/\"").status(401).result("Unauthorized")
            return
        }
        val body = ctx.body()
        val report = try {
            standInJson.parseToJsonElement(body).jsonObject
        } catch (exception: RuntimeException) {
            JsonObject(emptyMap())
        }
        fun field(name: String) = (report[name] as? JsonPrimitive)?.content
        val id = field("REPORT_ID")?.filter { it.isLetterOrDigit() || it == '-' } ?: "unnamed"
        directory.mkdirs()
        val file = File(directory, "report-${LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"))}-$id.json")
        file.writeText(body)
        println("[crash report stand-in] Report $id, version ${field("APP_VERSION_NAME")}, stored in ${file.absolutePath}")
        println("  USER_COMMENT: ${field("USER_COMMENT")}")
        println("  STACK_TRACE: ${field("STACK_TRACE")?.lines()?.take(12)?.joinToString("\n    ")}")
        field("LOGCAT")?.let { println("  LOGCAT: ${it.length} characters") }
        ctx.status(200).result("OK")
    }

    fun register(servers: StandInServers) {
        val (server, path) = servers.serverFor(AcraKeys.reportUrl)
        server.post(path) { ctx -> receive(ctx) }
    }
}
