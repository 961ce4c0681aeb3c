/*
 * Lambda that returns a new RemoteStorageProviderMap with no records on each call.
 */
package com.evrinor.memento.common.components

internal val EmptyRemoteStorageProviderMapFactory: () -> RemoteStorageProviderMap = {
    RemoteStorageProviderMap()
}
