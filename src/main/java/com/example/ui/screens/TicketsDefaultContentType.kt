package com.example.ui.screens

/**
 * Значение по умолчанию для лямбды-параметра items{}: всегда null.
 */
internal object TicketsDefaultContentType : (Any) -> Any? {
    /**
     * Ignores the item; a null result means no custom value is supplied.
     */
    override fun invoke(item: Any): Any? = null
}
