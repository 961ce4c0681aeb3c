/*
 * Represents one HTTP route as a method plus a slash-joined path. arguments() fills "{name}"
 * placeholders in the part and returns a new entry, and withHost() turns an entry into a full Url.
 * Placeholders must be filled before withHost is called.
 */
package com.evrinor.common.routing

import com.evrinor.common.model.InternalServerException
import io.ktor.http.HttpMethod
import io.ktor.http.Url

data class RouteEntry(
    val httpMethod: HttpMethod,
    private val base: String,
    val part: String,
) {
    val complete = "$base/$part"

    fun withHost(host: String): Url {
        // Any leftover "{" means a placeholder was not filled, so an InternalServerException is
        // raised instead of building a Url.
        if (complete.contains("{")) {
            throw InternalServerException("Missing argument value in $complete", RuntimeException())
        }
        // An empty part would leave a trailing slash, so only the base is appended.
        return if (part.isNotEmpty()) {
            Url("$host/$base/$part")
        } else {
            Url("$host/$base")
        }
    }

    fun arguments(vararg args: Pair<String, String>): RouteEntry {

        // Start and stop indices are paired by order, so placeholders must not nest; e.g.
        // "{a}/{b}" gives starts [0,4], stops [2,6] and names [a,b].
        val argumentStartPositions = part.mapIndexedNotNull { index, character -> if (character == '{') { index } else null }
        val argumentStopPositions = part.mapIndexedNotNull { index, character -> if (character == '}') { index } else null }
        val argumentNames = argumentStartPositions.mapIndexed { index, _ ->
            part.substring(argumentStartPositions[index] + 1 until argumentStopPositions[index])
        }

        var shiftBy = 0
        var replaced = part
        args.sortedBy { argumentPair -> argumentNames.indexOf(argumentPair.first) }.forEach { argumentPair ->
            val argumentIndex = argumentNames.indexOfFirst { arg ->  /*{keyName} */   /* -> length + 2 */
                arg == argumentPair.first
            }
            // Offsets were taken from the original part, so each is moved by the net length change
            // of earlier replacements; args are applied in placeholder order, e.g. "{id}/x/{k}"
            // with id="12345" shifts the second placeholder by +1.
            replaced = replaced.replaceRange(IntRange(argumentStartPositions[argumentIndex] + shiftBy, argumentStopPositions[argumentIndex] + shiftBy), argumentPair.second)
            shiftBy += argumentPair.second.length - (argumentPair.first.length + 2)
        }
        return RouteEntry(
            httpMethod = this.httpMethod,
            base = this.base,
            part = replaced
        )
    }
}
