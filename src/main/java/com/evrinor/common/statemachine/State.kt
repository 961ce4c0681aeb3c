/*
 * Marker interface with no members; the extractor delegates require their substate types to
 * implement it.
 */
package com.evrinor.common.statemachine

interface State
