/*
 * Helpers for putting an activity into the device calendar, finding and deleting it again, and
 * measuring the span between two clock-time strings. createCalendarEvent hands a prefilled insert
 * request to a calendar app and takes the event length from timeDifferenceInMillis.
 * viewCreatedCalendarEvent reads calendar instances over one day and passes each visible match to
 * removeActivityFromCalendar, which deletes the event by its id.
 */
package com.selsalix.motionvibe.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.text.format.DateUtils
import android.util.Log
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Locale

val TAG = "DEVcalendar"

/** Generate device's calendar event */
fun createCalendarEvent(
    context: Context,
    eventName: String,
    actualStartTime: Long,
    location: String,
    startTime: String,
    endTime: String
) {
    // The end time is the real start plus the span between the two clock strings: "09:00 AM" to
    // "10:30 AM" adds 5,400,000 ms.
    val timeDifferenceInMillis = startTime.timeDifferenceInMillis(endTime)
    val actualEndTime = actualStartTime + timeDifferenceInMillis
    // ACTION_INSERT only opens the calendar app's edit screen prefilled with these extras; the
    // user still has to save the event there.
    val cal = Intent(Intent.ACTION_INSERT).apply {
        type = "vnd.android.cursor.item/event"
        putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, actualStartTime)
        putExtra(CalendarContract.EXTRA_EVENT_END_TIME, actualEndTime)
        putExtra(CalendarContract.Events.TITLE, eventName)
        putExtra(CalendarContract.Events.EVENT_LOCATION, location)
    }
    context.startActivity(cal)
}

/** Read Calendar look for the event */
fun viewCreatedCalendarEvent(
    context: Context,
    startMillis: Long,
    activityTitle: String
) {

    val contentResolver: ContentResolver = context.contentResolver

    // Specify the date range you want to search for recurring event instances
    val builder = CalendarContract.Instances.CONTENT_URI.buildUpon()
    ContentUris.appendId(builder, startMillis)
    // Instances URIs take a begin and end in milliseconds, so this searches occurrences
    // overlapping the 24 hours that follow startMillis.
    ContentUris.appendId(builder, startMillis + DateUtils.DAY_IN_MILLIS)

    val cursor = contentResolver.query(
        builder.build(), arrayOf(
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.DESCRIPTION,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.VISIBLE,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.EVENT_COLOR
        ), null, null, null
    )
    // use closes the cursor even if a delete throws; a null cursor skips the whole search.
    cursor?.use {
        Log.i(TAG, "readDeviceEvents use cursor: ")
        // The sequence is lazy, so each row is filtered, mapped and deleted only as toList pulls
        // it, and take(2000) stops after 2000 visible rows.
        generateSequence { if (cursor.moveToNext()) cursor else null }
            .filter {
                Log.i(TAG, "readDeviceEvents filter cursor: ")
                // Column indexes follow the projection order: 5 is VISIBLE, 0 EVENT_ID, 1 TITLE, 2
                // DESCRIPTION, 3 BEGIN, 4 END and 6 ALL_DAY.
                val visible = it.getString(5)
                visible == "1"
            }
            .map {
                Log.i(TAG, "readDeviceEvents map cursor: ")
                val id = it.getInt(0)
                val startDate = java.util.Date(it.getLong(3))
                val endDate = java.util.Date(it.getLong(4))

                val description = it.getString(2)

                val allDay = it.getString(6) == "1"
                val title = if (allDay) {
                    "📅 ${it.getString(1) ?: ""}"
                } else {
                    "🕓 ${it.getString(1) ?: ""} "
                }
                Log.i(TAG, "readDeviceEvents id: $id")
                Log.i(TAG, "readDeviceEvents startDate: $startDate")
                Log.i(TAG, "readDeviceEvents endDate: $endDate")
                Log.i(TAG, "readDeviceEvents startCalendar: $startDate")
                Log.i(TAG, "readDeviceEvents endCalendar: $endDate")
                Log.i(TAG, "readDeviceEvents description: $description")
                Log.i(TAG, "readDeviceEvents title: $title")

                // The match is a substring test on the prefixed title, so the emoji and the
                // trailing space do not stop a match, and an event whose title merely contains
                // activityTitle is deleted as well.
                if (title.contains(activityTitle)) {

                    Log.d("DEV", "$id $title")

                    removeActivityFromCalendar(context, id.toLong())
                }

            }
            .take(2000)
            .toList()
    }

}

/** Removes activity or event from the Device calendar */
fun removeActivityFromCalendar(context: Context, id: Long) {
    // Events.CONTENT_URI with the event id deletes the whole event, including every recurrence,
    // not just the instance found.
    val deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id)
    val rows: Int = context.contentResolver.delete(deleteUri, null, null)
    Log.i(TAG, "Rows deleted: $rows")
    // The toast appears whatever the row count, even when nothing was deleted.
    Toast.makeText(context, "Event was deleted from your calendar.", Toast.LENGTH_SHORT).show()
}

/** Return time difference in Long using two hh:mm a strings*/
fun String.timeDifferenceInMillis(otherTime: String): Long {
    // Both strings must be 12-hour "hh:mm a" in the device locale; an end earlier than the start
    // gives a negative result.
    val format = SimpleDateFormat("hh:mm a", Locale.getDefault())
    val date1 = format.parse(this)
    val date2 = format.parse(otherTime)
    return date2.time - date1.time
}
