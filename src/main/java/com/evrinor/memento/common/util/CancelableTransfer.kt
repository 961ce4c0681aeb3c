/*
 * Declares a one-method contract for objects whose ongoing transfer can be canceled.
 */
package com.evrinor.memento.common.util

interface CancelableTransfer {
   fun cancelTransfer()
}
