/*
 * Declares the memento server's routes for memento users, their general sync data and their remote
 * storage, with the remote-storage group built on the user group's complete path.
 */
package com.evrinor.identity.common.endpoints

import com.evrinor.common.routing.CommonApiEndpoints
import com.evrinor.common.routing.RouteHolder
import io.ktor.http.HttpMethod

object MementoServerEndpoints {
    object MementoUserEndpoints: RouteHolder(CommonApiEndpoints.baseV1, "mementoUser") {
        val mementoUserCreation = route(HttpMethod.Post, "")
        val mementoUserRetrieval = route(HttpMethod.Get, "{userId}")

        val getGeneralSync = route(HttpMethod.Get, "{userId}/generalSync")
        /**
         * Uses the same template as getGeneralSync, so only Post versus Get separates the two
         * routes.
         */
        val updateGeneralSync = route(HttpMethod.Post, "{userId}/generalSync")

        /**
         * Here this.complete refers to MementoUserEndpoints' complete value, which serves as the
         * base for this group.
         */
        object MementoRemoteStorageEndpoints: RouteHolder(this.complete, "remoteStorage") {
            val addRemoteStorage = route(HttpMethod.Post, "")
            val getAllRemoteStorageCredentials = route(HttpMethod.Get, "{userId}")
            val getAllRecordsHash = route(HttpMethod.Get, "{userId}/recordsHash")
            val deleteRecords = route(HttpMethod.Delete, "{userId}/{storageId}")
            val updateStorage = route(HttpMethod.Patch, "{userId}/{storageId}/")
        }

    }
}
