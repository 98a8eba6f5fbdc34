package t3.tasks;

import java.time.LocalDateTime;

import org.eclipse.swt.widgets.DateTime;

/**
 * The date and the time widget that together show one run time of a task.
 */
public record DateTimeState(DateTime calendar, DateTime time) {

    /** The run time the widgets show, to the minute (the calendar month counts from 0). */
    public LocalDateTime toValue() {
        return LocalDateTime.of(calendar.getYear(), calendar.getMonth() + 1, calendar.getDay(), time.getHours(), time.getMinutes());
    }
}
