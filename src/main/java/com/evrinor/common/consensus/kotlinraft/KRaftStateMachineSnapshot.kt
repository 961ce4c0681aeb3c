/*
 * Marker type with no members, used to bound the snapshot type parameters.
 */
package com.evrinor.common.consensus.kotlinraft

interface KRaftStateMachineSnapshot {
}
