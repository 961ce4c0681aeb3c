package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.localization.MementoStrings

/**
 * Each label is read from MementoStrings once, when this enum is first initialized. description()
 * returns that stored text, so later string changes are not picked up.
 */
enum class FileCategory(private val niceName: String) {
    AUDIO(MementoStrings.mementoSearchStrings.audio),
    VIDEO(MementoStrings.mementoSearchStrings.video),
    IMAGE(MementoStrings.mementoSearchStrings.image),
    DOCUMENT(MementoStrings.mementoSearchStrings.document),
    SPREADSHEET(MementoStrings.mementoSearchStrings.spreadsheet),
    PDF(MementoStrings.mementoSearchStrings.pdf),
    OTHER(MementoStrings.mementoSearchStrings.other);

    fun description() = niceName
}
