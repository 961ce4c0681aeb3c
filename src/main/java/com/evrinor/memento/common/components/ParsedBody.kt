package com.evrinor.memento.common.components

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json

/**
 * Decodes the response body with the given Json rather than the client's own converter.
 */
internal suspend inline fun <reified T> HttpResponse.parsedBody(json: Json): T = json.decodeFromString<T>(bodyAsText())
