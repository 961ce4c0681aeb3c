/*
 * Unchecked exception with a fixed message naming an invalid server key permission.
 */
package com.evrinor.common.model.crypto

class InvalidServerKeyPermission : RuntimeException("Invalid server key permission")
