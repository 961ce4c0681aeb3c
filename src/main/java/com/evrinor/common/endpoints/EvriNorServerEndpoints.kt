/*
 * Declares the server's HTTP routes, grouped into nested RouteHolder objects that each pair a base
 * with a path segment, while route() pairs a method with a sub-path under that holder.
 */
package com.evrinor.common.endpoints

import com.evrinor.common.routing.CommonApiEndpoints
import com.evrinor.common.routing.RouteEntry
import com.evrinor.common.routing.RouteHolder

import io.ktor.http.HttpMethod

object EvriNorServerEndpoints {
    object SharedServerStateEndpoints: RouteHolder(CommonApiEndpoints.baseV1, "state") {
        val getSharedServerState = route(HttpMethod.Get, "")
        val updateSharedServerState = route(HttpMethod.Post, "")
        val reportElectionVictory = route(HttpMethod.Post, "victory")
    }

    object EvriNorRaftTransportEndpoints: RouteHolder(CommonApiEndpoints.baseV1, "raft") {
        /**
         * Used for generic raft messages
         */
        val postRaftMessage = route(HttpMethod.Post, "")

        /**
         * Used for remot raft serivce operations (client endpoint)
         */
        val postRaftOperation = route(HttpMethod.Post, "operation")

        /**
         * Takes the raft holder's complete value as its base instead of baseV1, so these group
         * routes hang beneath the raft holder.
         */
        object EvriNorRaftGroupOperationEndpoints : RouteHolder(complete, "group") {
            val joinRequest = route(HttpMethod.Post, "")
            val leaveRequest = route(HttpMethod.Delete, "{raftEndpointId}")


        }
    }

    object CentralizedServerSharedServerStateEndpoints: RouteHolder(CommonApiEndpoints.baseV1, "centralState") {
        /**
         * One constant both names the path placeholder and lets handlers read that parameter under
         * the same key.
         */
        val DEVICE_PUBLIC_KEY = "devicePublicKey"
        val checkIfDeviceIsBanned = route(HttpMethod.Get, "bans/{$DEVICE_PUBLIC_KEY}")
    }

    object CommonMonitoringEndpoints: RouteHolder(CommonApiEndpoints.baseV1, "monitoring") {
        val basicUsageInfo = route(HttpMethod.Get, "basicUsageInfo")
    }

}
