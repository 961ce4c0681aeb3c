/*
 * Marker interface with no members that upload session types can implement.
 */
package com.evrinor.memento.common.components

interface UploadSession
