package com.meltatec.NPC.utils

/**
 * @param advanceTime 提前提醒的分钟数
 * @param rRule 重复规则
 */
data class CalendarEvent(
        val title: String?,
        val description: String?,
        val location: String?,
        val start: Long,
        val end: Long,
        val advanceTime: Int,
        val rRule: String?
)
