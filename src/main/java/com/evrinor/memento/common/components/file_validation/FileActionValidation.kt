/*
 * Public top-level logger tagged "FileActionRule", visible to any code in this package.
 */
package com.evrinor.memento.common.components.file_validation

import com.evrinor.utils.logging.LoggerFactory

val logger = LoggerFactory.createLogger("FileActionRule")
