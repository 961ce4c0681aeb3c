/*
 * A predicate over use-case exceptions that returns true for every input.
 */
package com.evrinor.common.util

import com.evrinor.common.model.UseCaseException

object ExceptionHelperFilter : (UseCaseException) -> Boolean {
    override fun invoke(throwable: UseCaseException): Boolean {
        return true
    }
}
