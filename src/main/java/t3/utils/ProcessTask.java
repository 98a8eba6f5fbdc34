package t3.utils;

import t3.tasks.ReadOnlyCheck;

/**
 * A tab that edits a task which can be saved from the task menu.
 */
public interface ProcessTask
{
	void save();

	void saveAs();

	/** The saved task the tab shows (null for none yet); Save stores the tab's settings into it. */
	void setTask(ReadOnlyCheck task);
}
