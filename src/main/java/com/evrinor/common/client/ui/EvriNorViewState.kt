/*
 * Marker interface bounding the view states that EvriNorGlue subclasses produce.
 */
package com.evrinor.common.client.ui

interface EvriNorViewState
