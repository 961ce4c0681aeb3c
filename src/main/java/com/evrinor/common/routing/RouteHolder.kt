/*
 * Groups routes under one prefix; route() passes "base/part" as the entry's base, so each route
 * becomes "base/part/routeName".
 */
package com.evrinor.common.routing

import io.ktor.http.HttpMethod

abstract class RouteHolder(val base: String, val part: String) {
    val complete = "$base/$part"

    fun route(httpMethod: HttpMethod, routeName: String): RouteEntry {
        return RouteEntry(
            httpMethod,
            base = "$base/$part",
            routeName
        )
    }
}
