package t3.utils;

/**
 * A tab that edits a task which can be saved from the task menu.
 */
public interface ProcessTask
{
	void save();

	void saveAs();
}
