package com.example.data

data class ProfileSyncDto(
    val name: String? = null,
    val grade: String? = null,
    val school: String? = null,
    val goal: String? = null,
    val subjects: List<ProfileSubjectDto>? = null,
    val targets: List<Any?>? = null,
) {
    /**
     * Turns the loosely typed targets into display strings: plain strings as-is,
     * maps as "title — value" (or just the title), anything else via toString().
     * Blank entries are dropped.
     */
    fun getTargetTexts(): List<String> =
        targets.orEmpty().mapNotNull { raw ->
            when (raw) {
                // Null entries are dropped, not turned into the text "null".
                null -> null
                is String -> raw.takeIf { it.isNotBlank() }
                is Map<*, *> -> {
                    // A map without a non-blank title is dropped even when it has a value. For
                    // example, {"title":"Math","value":"18"} gives "Math — 18".
                    val title = raw["title"]?.toString().orEmpty()
                    val value = raw["value"]?.toString().orEmpty()
                    title.ifBlank { null }?.let {
                        if (value.isNotBlank()) "$it — $value" else it
                    }
                }

                else -> raw.toString().takeIf { it.isNotBlank() }
            }
        }
}
