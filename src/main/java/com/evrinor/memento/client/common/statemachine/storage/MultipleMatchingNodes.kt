/*
 * Unchecked error whose message names a file item that matched more than once.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem

class MultipleMatchingNodes(nodeToFind: MementoFileItem) : RuntimeException("Multiple matching nodes found! $nodeToFind")
