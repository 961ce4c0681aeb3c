/*
 * Declares an empty class with no members or behaviour.
 */
package com.evrinor.common.components

class EvriNorInterProcessCommunication {
}
