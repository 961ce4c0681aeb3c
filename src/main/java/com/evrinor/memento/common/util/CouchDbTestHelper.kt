/*
 * Empties a CouchDB test database over HTTP. A shared Ktor client, set up with JSON decoding and
 * logging, fetches the database's _all_docs listing and decodes it into the serializable classes
 * below. It then sends one DELETE for each listed row, passing that row's revision.
 */
package com.evrinor.memento.common.util

import com.evrinor.common.deployment.getTestCouchDbUrlBuilder
import com.evrinor.common.util.HttpClientLoggerBridge
import com.evrinor.utils.logging.LoggerFactory
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.clone
import io.ktor.http.path
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

object CouchDbTestHelper {

    val httpClientLogger = HttpClientLoggerBridge(LoggerFactory.createLogger("Client-CouchDbHelper"))
    @Serializable
    data class Revision(val rev: String)

    @Serializable
    data class DocEntry(val id: String, val key: String, val value: Revision)


    @Serializable
    data class AllCouchDbDocs(val rows: List<DocEntry>)

    val httpClient = HttpClient {
        install(ContentNegotiation) {
            // Unknown keys are ignored so that extra response fields, such as total_rows and
            // offset, do not make decoding fail.
            json(Json { ignoreUnknownKeys = true })
        }
        install(Logging) {
            logger = httpClientLogger
        }
    }

    // Deletes every document in the test database, using each document's current revision
    suspend fun cleanTestDb() {
        // The path is set on a copy, so the builder returned by getTestCouchDbUrlBuilder is left
        // unchanged.
        val urlBuilder = getTestCouchDbUrlBuilder().clone()
        urlBuilder.path("memento-test/_all_docs")
        val allDocsList = httpClient.get(urlBuilder.build()).body<CouchDbTestHelper.AllCouchDbDocs>()
        println(allDocsList)
        allDocsList.rows.forEach {
            val allDocsUrlBuilder = getTestCouchDbUrlBuilder().clone()
            allDocsUrlBuilder.path("memento-test/" + it.id)
            httpClient.delete(allDocsUrlBuilder.build()) {
                // CouchDB deletes a document only when the rev parameter matches its current
                // revision.
                parameter("rev", it.value.rev)
            }
            println("Deleted $it")
        }
    }
}
