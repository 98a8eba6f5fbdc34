package app.compare.sync.ui;

/**
 * The connection trees of the compare-and-sync setup.
 */
enum ControlKind
{
	SourceTree,
	TargetTree
}
