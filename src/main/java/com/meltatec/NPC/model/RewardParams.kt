/*
 * Immutable pair of a business id and a completion value, both nullable.
 */
package com.meltatec.NPC.model

data class RewardParams(val businessId: String?, val completeValue: String?)
