/*
 * Writes an event with one alert reminder into the device calendar through the CalendarContract
 * provider. The event goes into the first calendar the provider lists. When the provider lists
 * none, a local calendar is created first. The return code lets callers tell a missing permission
 * apart from other failures, and a null context counts as an ordinary failure.
 */
package com.meltatec.NPC.utils

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import androidx.core.content.ContextCompat
import java.util.TimeZone

object CalendarHelper {
    private const val CALENDAR_NAME = "NPC"

    /** @return 0：成功，-1：失败，-2：没有日历权限 */
    fun addCalendarEvent(context: Context?, event: CalendarEvent): Int {
        if (context == null) return -1
        val permissions = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // Both permissions are needed, because getCalendarId reads calendars and the rest of the
        // method inserts rows.
        if (permissions.any { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }) {
            return -2
        }
        val calendarId = getCalendarId(context)
        // A negative id means no calendar was found and none could be created.
        if (calendarId < 0) return -1
        val values = ContentValues()
        values.put(Events.CALENDAR_ID, calendarId)
        values.put(Events.TITLE, event.title)
        values.put(Events.DESCRIPTION, event.description)
        values.put(Events.EVENT_LOCATION, event.location)
        values.put(Events.DTSTART, event.start)
        values.put(Events.HAS_ALARM, 1)
        // The provider rejects an event that has no time zone.
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        if (event.rRule != null) {
            //重复事件用时长代替结束时间
            values.put(Events.RRULE, event.rRule)
            // Recurring events need a DURATION instead of DTEND; a start of 0 and an end of
            // 3600000 ms give P3600S.
            values.put(Events.DURATION, "P" + (event.end - event.start) / 1000 + "S")
        } else {
            values.put(Events.DTEND, event.end)
        }
        val eventUri = context.contentResolver.insert(Events.CONTENT_URI, values) ?: return -1
        val reminder = ContentValues()
        // The reminder is linked to the new event through the row id at the end of the event URI.
        reminder.put(Reminders.EVENT_ID, ContentUris.parseId(eventUri))
        reminder.put(Reminders.MINUTES, event.advanceTime)
        reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT)
        // If this insert fails, the event is already saved, yet -1 is still returned.
        context.contentResolver.insert(Reminders.CONTENT_URI, reminder) ?: return -1
        return 0
    }

    private fun getCalendarId(context: Context): Long {
        // Takes the first row whatever its account or access level.
        context.contentResolver.query(Calendars.CONTENT_URI, arrayOf(Calendars._ID), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getLong(0)
        }
        val values = ContentValues()
        values.put(Calendars.NAME, CALENDAR_NAME)
        values.put(Calendars.ACCOUNT_NAME, CALENDAR_NAME)
        values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
        values.put(Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME)
        values.put(Calendars.OWNER_ACCOUNT, CALENDAR_NAME)
        values.put(Calendars.VISIBLE, 1)
        values.put(Calendars.SYNC_EVENTS, 1)
        values.put(Calendars.CALENDAR_COLOR, Color.BLUE)
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER)
        values.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        // The provider accepts a new calendar only from a sync adapter, with matching account name
        // and type given as query parameters.
        val uri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, CALENDAR_NAME)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build()
        val calendarUri = context.contentResolver.insert(uri, values) ?: return -1
        return ContentUris.parseId(calendarUri)
    }
}
