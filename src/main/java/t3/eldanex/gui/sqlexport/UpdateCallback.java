package t3.eldanex.gui.sqlexport;

/**
 * Something a ReloadListener brings up to date when its button is pressed.
 */
interface UpdateCallback
{
	void onUpdate();
}
