/*
 * Returns the current value of the bottom sheet held by a shared reference, reading element on
 * each call so a replaced sheet state is picked up.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

private class SheetStateCurrentValue(private val sheetState: Ref.ObjectRef<ModalBottomSheetState>) : Lambda<ModalBottomSheetValue>(0), () -> ModalBottomSheetValue {
    override fun invoke(): ModalBottomSheetValue {
        return sheetState.element.currentValue
    }
}
