/*
 * Declares an empty singleton object that holds no members.
 */
package com.evrinor.memento.common.util

object DevHelper {



}
