/*
 * Function object that takes no arguments and whose invoke does nothing.
 */
package com.meltatec.NPC.activity

object OnBaseNextAction : () -> Unit {
    override fun invoke() {
    }
}
