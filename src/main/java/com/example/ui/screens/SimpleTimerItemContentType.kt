package com.example.ui.screens

/** Maps a lazy list index to the content type of the item at that index. */
class SimpleTimerItemContentType(
                private val contentType: (item: Any) -> Any?,
                private val items: List<Any>,
            ) : (Int) -> Any? {
                /**
                 * A null from contentType passes through; an index outside items throws.
                 */
                override fun invoke(index: Int): Any? = contentType(items[index])
            }
