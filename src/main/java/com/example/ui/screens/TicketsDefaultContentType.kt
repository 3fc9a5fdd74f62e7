package com.example.ui.screens

/**
 * Значение по умолчанию для лямбды-параметра items{}: всегда null.
 */
internal object TicketsDefaultKey : (Any) -> Any? {
    /**
     * Ignores the item; a null result means no custom value is supplied.
     */
    override fun invoke(p1: Any): Any? = null
}
