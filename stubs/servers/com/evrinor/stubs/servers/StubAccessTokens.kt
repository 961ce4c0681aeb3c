// Stands in for the access tokens the OAuth providers (Google, Microsoft, Dropbox) issue: the OAuth
// stand-in mints them with issue(), the storage stand-ins accept only those (isValid) until they
// expire, and any other token gets 401. Kept in memory, so a restart invalidates every token and
// the program refreshes.
package com.evrinor.stubs.servers

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object StubAccessTokens {
    const val PREFIX = "stub-access-"

    /** Each issued token with the epoch millisecond it expires at. */
    private val issued = ConcurrentHashMap<String, Long>()

    /** A new token, valid for expiresInSeconds (null: until a restart), as the provider said in expires_in. */
    fun issue(expiresInSeconds: Long? = null): String = (PREFIX + UUID.randomUUID()).also {
        issued[it] = expiresInSeconds?.let { seconds -> System.currentTimeMillis() + seconds * 1000 } ?: Long.MAX_VALUE
    }

    fun isValid(token: String?): Boolean =
        token != null && token.startsWith(PREFIX) && (issued[token] ?: 0L) > System.currentTimeMillis()

    /** True when the request carries "Authorization: Bearer <token>" with a token issued here. */
    fun isValidBearer(authorizationHeader: String?): Boolean =
        isValid(authorizationHeader?.removePrefix("Bearer ")?.takeIf { authorizationHeader.startsWith("Bearer ") })
}
