/*
 * Declares an empty public class with no members or state.
 */
package com.evrinor.common.client.compose

public class ErrorUi
