/*
 * Works as a key or content-type function that ignores its argument and always returns null.
 */
package com.example.ui.screens

object CommunityItemsNullKey : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
