/*
 * Thrown when posting the identity chain returns any status other than OK.
 */
package com.evrinor.identity.client.common.component

public class InvalidIdentityChain() : RuntimeException()
