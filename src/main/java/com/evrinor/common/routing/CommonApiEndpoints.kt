/*
 * Defines GET "api/v1/identity/chain" through a RouteHolder whose base joins the "api" and "v1"
 * segments.
 */
package com.evrinor.common.routing

import io.ktor.http.HttpMethod

object CommonApiEndpoints {
    val apiVersion1 = "v1"
    val base="api"
    val baseV1 = "$base/$apiVersion1"

    object ServerIdentity: RouteHolder(baseV1, "identity") {
        val serverIdentityChain = route(HttpMethod.Get, "chain")
    }


}
