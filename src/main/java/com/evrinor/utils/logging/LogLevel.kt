/*
 * Defines four log severities, numbered zero (DEBUG) through three (ERROR).
 */
package com.evrinor.utils.logging

enum class LogLevel(level: Int) {
    DEBUG(0),
    INFO(1),
    WARN(2),
    ERROR(3),
}
