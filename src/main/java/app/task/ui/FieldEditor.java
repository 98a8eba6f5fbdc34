package app.task.ui;

import t3.tasks.FieldValue;

/**
 * A field of the task dialog that shows a value of the task and a message about it.
 */
abstract class FieldEditor {

    abstract FieldValue getValue();

    abstract void setValue(FieldValue value);

    abstract void setMessage(String message);
}
