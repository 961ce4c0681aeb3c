/*
 * Marker type that bounds log entries; it declares no members.
 */
package com.evrinor.common.consensus.kotlinraft

interface KRaftLogEntry
