/*
 * Declares a single top-level integer constant in this package.
 */
package com.evrinor.common.client

val evrinorClientCommon = 1
