/*
 * Singleton action, so every use shares one id and one processed flag.
 */
package com.evrinor.common.statemachine

object ClearCompletedOperations: Action()
