package t3.tasks;

import java.time.LocalDateTime;

/**
 * A run time of a task, to the minute; the month counts from 1.
 */
public class DateTimeValue extends FieldValue {

    private final int year;
    private final int month;
    private final int day;
    private final int hours;
    private final int minutes;

    public DateTimeValue(String taskId, int year, int month, int day, int hours, int minutes) {
        super(taskId);
        this.year = year;
        this.month = month;
        this.day = day;
        this.hours = hours;
        this.minutes = minutes;
    }

    public DateTimeValue(String taskId, LocalDateTime time) {
        this(taskId, time.getYear(), time.getMonthValue(), time.getDayOfMonth(), time.getHour(), time.getMinute());
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public LocalDateTime toLocalDateTime() {
        return LocalDateTime.of(year, month, day, hours, minutes);
    }
}
