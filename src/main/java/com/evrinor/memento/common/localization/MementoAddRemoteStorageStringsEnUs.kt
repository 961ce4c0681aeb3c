/*
 * Tags the add-storage texts object with the en_US locale and keeps every base class default.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "en_US")
object MementoAddRemoteStorageStringsEnUs : MementoAddRemoteStorageStrings() {
}
