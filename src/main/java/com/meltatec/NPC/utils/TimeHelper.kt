/*
 * Returns the current wall-clock time as whole Unix seconds, truncated by integer division.
 */
package com.meltatec.NPC.utils

object TimeHelper {
    fun nowSeconds(): Long = System.currentTimeMillis() / 1000
}
