/*
 * Defines visibility callbacks; setVisible and setHidden only forward to doOnVisible and
 * doOnHidden by default.
 */
package com.evrinor.memento.client.compose.screens

interface Hideable {

    fun doOnVisible()
    fun doOnHidden()

    fun setVisible() {
        doOnVisible()
    }

    fun setHidden() {
        doOnHidden()
    }
}
