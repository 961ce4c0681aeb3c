/*
 * Unchecked base for rule exceptions. Because it is sealed, its subclasses must stay in this
 * package and module.
 */
package com.evrinor.memento.common.components.file_validation

sealed class RuleException: RuntimeException()
