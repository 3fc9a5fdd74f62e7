package com.example.ui.screens

/** Default content type for lazy subject items: no explicit content type. */
object PomodoroSetupDefaultContentType : (Any?) -> Any? {
                /**
                 * Returns null for every item, so no item carries its own content type.
                 */
                override fun invoke(item: Any?) = null
            }
