/*
 * Exposes MementoOperationStrings as a singleton tagged with the de_DE locale.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "de_DE")
object MementoOperationStringsDeDe: MementoOperationStrings()
