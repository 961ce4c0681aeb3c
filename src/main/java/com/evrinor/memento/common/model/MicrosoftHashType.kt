/*
 * Picks which digest MicrosoftHashAlgorithm computes: SHA-256 or QuickXorHash.
 */
package com.evrinor.memento.common.model

enum class MicrosoftHashType {
    SHA256,
    QUICK_XOR
}
