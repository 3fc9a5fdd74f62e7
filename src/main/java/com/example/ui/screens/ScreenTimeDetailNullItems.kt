/*
 * Ignores the item it receives and returns null for any argument.
 */
package com.example.ui.screens

object ScreenTimeDetailNullItems : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
