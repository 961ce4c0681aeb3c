// Stands in for the access tokens the OAuth providers (Google, Microsoft, Dropbox) issue: the OAuth
// stand-in mints them with issue(), the storage stand-ins accept only those (isValid), and any other
// token gets 401. Kept in memory, so a restart invalidates every token and the program refreshes.
package com.evrinor.stubs.servers

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object StubAccessTokens {
    const val PREFIX = "stub-access-"

    private val issued = ConcurrentHashMap.newKeySet<String>()

    fun issue(): String = (PREFIX + UUID.randomUUID()).also { issued.add(it) }

    fun isValid(token: String?): Boolean = token != null && token.startsWith(PREFIX) && token in issued

    /** True when the request carries "Authorization: Bearer <token>" with a token issued here. */
    fun isValidBearer(authorizationHeader: String?): Boolean =
        isValid(authorizationHeader?.removePrefix("Bearer ")?.takeIf { authorizationHeader.startsWith("Bearer ") })
}
