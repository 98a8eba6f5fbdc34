/*
 * Relays a comparison run's callbacks into the results tab's widgets. Each callback that touches
 * widgets posts its work through asyncExec, because SWT widgets may only be used on the display
 * thread. The disposal checks are repeated inside the posted runnables, because the tab can close
 * between posting and running. lastStatus ties onStatus to onProgress, so the progress text
 * appends counts to the latest status. onComplete only stamps the settings object.
 */
package app.compare.sync.ui;

import java.text.NumberFormat;
import java.time.Instant;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyledText;

import comparison.ComparisonListener;
import app.evnorio.ComparisonSettings;
import app.utils.connman.Connection2;

class CompareProgressListener implements ComparisonListener
{
	final ComparisonResultsTab view;
	/**
	 * Latest message from onStatus. It is read and written only inside display-thread runnables,
	 * so progress text such as "Matching  (50 / 200)" builds on it. It starts empty, so progress
	 * that arrives before any status shows only the counts.
	 */
	private String lastStatus;
	private final NumberFormat numberFormat;

	CompareProgressListener( ComparisonResultsTab view )
	{
		this.view = view;
		lastStatus = "";
		numberFormat = NumberFormat.getNumberInstance();
		// Grouping puts the default locale's separator into counts, e.g. 1234567 becomes
		// "1,234,567" in English locales.
		numberFormat.setGroupingUsed( true );
	}

	@Override
	public void onStart()
	{
		view.getDisplay().asyncExec( () -> {
			if( view.isDisposed() ) return;

			view.statusLabel.setText( "Comparing collections" );

			view.targetServerLabel.setText( view.targetConnection.getDisplayName().toString() );
			String databaseName = view.comparisonConfig.getTargetConfig().getDatabaseName();
			String collectionName = view.comparisonConfig.getTargetConfig().getCollectionName();
			setStyled( view.targetCollectionText, Connection2.formatDatabaseName( view.targetConnection, databaseName ).append( "." ).append( Connection2.formatCollectionName( view.targetConnection, databaseName, collectionName ) ) );
			// The filter query is flattened to one line: line breaks are dropped and tabs become
			// spaces.
			view.targetFilterLabel.setText( view.comparisonConfig.getTargetConfig().getFilterQuery().replace( "\n", "" ).replace( "\r", "" ).replace( "\t", " " ));

			view.sourceServerLabel.setText( view.sourceConnection.getDisplayName().toString() );
			databaseName = view.comparisonConfig.getSourceConfig().getDatabaseName();
			collectionName = view.comparisonConfig.getSourceConfig().getCollectionName();
			setStyled( view.sourceCollectionText, Connection2.formatDatabaseName( view.sourceConnection, databaseName ).append( "." ).append( Connection2.formatCollectionName( view.sourceConnection, databaseName, collectionName ) ) );
			view.sourceFilterLabel.setText( view.comparisonConfig.getSourceConfig().getFilterQuery().replace( "\n", "" ).replace( "\r", "" ).replace( "\t", " " ));

			view.matchFieldsLabel.setText( view.comparisonConfig.describeMatchFields() );
			view.compareFieldsLabel.setText( view.comparisonConfig.describeComparisonFields() );
		});
	}

	@Override
	public void onProgress(
		long soFar,
		long count )
	{
		// Skips posting work at all once the tab is gone.
		if( view.isDisposed() ) return;

		// Computed on the calling thread before posting. For example, soFar 50 and count 200 give
		// 0.25 × 5120 = 1280.
		int percent = (int)( (double) soFar / (double) count * 5120 );
		view.getDisplay().asyncExec( () -> {
			// Checked again because either widget may be disposed by the time the runnable runs.
			if( view.isDisposed() || view.statusLabel.isDisposed() ) return;

			view.progressBar.setSelection( percent );
			view.statusLabel.setText( lastStatus + "  (" + soFar + " / " + count + ")" );
		});
	}

	@Override
	public void onComplete(
		ComparisonSettings configForm,
		boolean success )
	{
		// Runs on the caller's thread and touches no widget; the end time is taken at the moment
		// of the call.
		configForm.setEndTime( Instant.now() );
		configForm.setFinished( success );
	}

	@Override
	public void onStatus(
		String message )
	{
		if( view.isDisposed() ) return;

		view.getDisplay().asyncExec( () -> {
			if( view.statusLabel.isDisposed() ) return;

			view.statusLabel.setText( message );

			lastStatus = message;
		});
	}

	@Override
	public void onDocumentCounts(
		long sourceCount,
		long targetCount )
	{
		view.getDisplay().asyncExec( () -> {
			// Only the started label is checked before both labels are updated.
			if( view.startedLabel.isDisposed() ) return;

			view.startedLabel.setText( numberFormat.format( sourceCount ) + " source documents to analyze" );
			view.finishedLabel.setText( numberFormat.format( targetCount ) + " target documents to analyze" );
		});
	}

	/** Shows a styled name in a read-only text, styles included. */
	private static void setStyled( StyledText text, StyledString value )
	{
		// The text must be set before the ranges, since style ranges index into the text currently
		// held.
		text.setText( value.getString() );
		text.setStyleRanges( value.getStyleRanges() );
	}
}
