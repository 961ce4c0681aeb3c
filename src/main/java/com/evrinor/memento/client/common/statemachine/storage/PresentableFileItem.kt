/*
 * Holds a top-level debug flag, off by default, writable only within this file.
 */
package com.evrinor.memento.client.common.statemachine.storage

var treeDebug = false
    private set
