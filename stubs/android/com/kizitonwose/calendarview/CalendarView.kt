// Stand-in for the 1.x CalendarView library (not served here): a thin subclass handing on to the
// framework's calendar.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet

class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.widget.CalendarView(context, attrs)
