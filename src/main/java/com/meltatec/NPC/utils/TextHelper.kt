/*
 * Null-tolerant text checks: null counts as blank and as empty, and nullToEmpty maps null to an
 * empty string.
 */
package com.meltatec.NPC.utils

object TextHelper {
    fun isBlank(s: CharSequence?): Boolean = s == null || s.isBlank()

    fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()

    fun nullToEmpty(s: String?): String = s ?: ""
}
