/*
 * Binds a date and time state to a task dialog field, converting between that state and a
 * DateTimeValue carrying the dialog context's id. The calendar holds the month one lower than
 * DateTimeValue: calendar month 0 is read out as 1, and value month 12 is written back as 11.
 * setValue pushes the new state to the dialog and then calls the change listener. setMessage shows
 * text in the label and pushes the current state to the dialog again.
 */
package app.task.ui;

import org.eclipse.swt.widgets.Label;

import t3.tasks.DateTimeState;
import t3.tasks.DateTimeValue;
import t3.tasks.FieldValue;

class DateTimeFieldEditor extends FieldEditor {

    final DateTimeState date;
    final Label label;
    final TaskDialog dialog;

    DateTimeFieldEditor(TaskDialog dialog, DateTimeState date, Label label) {
        this.dialog = dialog;
        this.date = date;
        this.label = label;
    }

    @Override
    FieldValue getValue() {
        return new DateTimeValue(dialog.context.getId(),
                date.calendar().getYear(),
                date.calendar().getMonth() + 1,
                date.calendar().getDay(),
                date.time().getHours(),
                date.time().getMinutes()
        );
    }

    @Override
    void setValue(FieldValue v) {
        final DateTimeValue t = (DateTimeValue)v;
        // Day 1 is valid in every month, so the year and month changes below are never rejected.
        date.calendar().setDay(1);
        date.calendar().setYear(t.getYear());
        date.calendar().setMonth(t.getMonth() - 1);
        date.calendar().setDay(t.getDay());

        date.time().setTime(t.getHours(), t.getMinutes(), 0);
        dialog.update(date.toValue());
        dialog.changeListener.accept(0);
    }

    @Override
    void setMessage(String message) {
        label.setText(message);
        // The parent is laid out again so the label resizes to fit the new message.
        label.getParent().layout();
        dialog.update(date.toValue());
    }
}
