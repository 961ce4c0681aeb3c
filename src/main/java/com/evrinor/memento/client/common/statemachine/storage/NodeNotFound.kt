/*
 * Unchecked error whose message names a file item that was not found and its storageControllerId.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem

class NodeNotFound(nodeToFind: MementoFileItem) : RuntimeException("Couldn't find file item $nodeToFind in ${nodeToFind.storageControllerId} ")
