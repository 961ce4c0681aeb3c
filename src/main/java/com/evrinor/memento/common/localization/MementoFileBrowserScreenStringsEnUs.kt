/*
 * Serves en_US with every file browser default unchanged, overriding nothing.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "en_US")
object MementoFileBrowserScreenStringsEnUs: MementoFileBrowserScreenStrings()
