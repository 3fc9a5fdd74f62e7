package com.example.ui.screens

/** Maps a lazy list index to the key of the item at that index. */
class SimpleTimerItemKey(
                private val key: (item: Any) -> Any,
                private val items: List<Any>,
            ) : (Int) -> Any {
                /**
                 * An index outside items throws; key sees the item, never the index.
                 */
                override fun invoke(index: Int): Any = key(items[index])
            }
