/*
 * Requires each implementer to expose a transfer's source item, the folder it goes to and the name
 * it will take there.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder

interface BlocksItemsDuringTransfer {
    val sourceItem: MementoFileItem
    val destinationFolder: MementoFolder
    val destinationName: String
}
