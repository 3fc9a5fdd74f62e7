package com.example.ui.screens

/** Default key for lazy subject items: no explicit key. */
object SimpleTimerDefaultKey : (Any?) -> Any? {
                /**
                 * Returns null for every item, so no item carries its own key.
                 */
                override fun invoke(item: Any?) = null
            }
