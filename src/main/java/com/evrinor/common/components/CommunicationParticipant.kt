/*
 * Holds one flag marking whether a communication participant is the leader.
 */
package com.evrinor.common.components

data class CommunicationParticipant(val isLeader: Boolean) {

}
