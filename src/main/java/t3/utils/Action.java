package t3.utils;

/**
 * What a script editor's file menu asks the editor to do.
 */
public enum Action
{
	OPEN,
	SAVE,
	SAVE_AS
}
