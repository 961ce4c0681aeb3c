package com.evrinor.utils.threads

/**
 * Name of the thread the caller runs on, for log lines.
 */
fun currentThreadName(): String = Thread.currentThread().name
