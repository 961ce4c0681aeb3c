/*
 * Unchecked exception with a fixed message naming an invalid server identity chain.
 */
package com.evrinor.common.model.crypto

class InvalidServerIdentityChain : RuntimeException("Invalid server identity chain")
