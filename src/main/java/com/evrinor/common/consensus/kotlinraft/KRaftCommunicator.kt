/*
 * Sends a message from one node to another and returns its response.
 */
package com.evrinor.common.consensus.kotlinraft

interface KRaftCommunicator {
    suspend fun send(
        from: KRaftNodeId,
        to: KRaftNodeId,
        message: KRaftMessage
    ): KRaftMessageResponse
}
