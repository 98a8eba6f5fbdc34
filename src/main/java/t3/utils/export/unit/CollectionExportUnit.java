/*
 * Describes an export whose target is a database collection rather than a file, and carries one
 * extra setting beyond the shared ExportUnit state: the conflict mode used when inserting
 * documents. createSink turns the target's collection selection into an ImportSession and wraps it
 * with MaskingTransformer. Masking filters are passed only when masking is configured, licensed
 * and enabled. toMap adds the mode under "documentInsertionMode", and restore reads it back;
 * ExportUnit.fromMap calls restore for the COLLECTION format.
 */
package t3.utils.export.unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTransformer;
import t3.features.FeatureFlags;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.provider.ConnectionOpener;
import app.utils.connman.provider.ConnectionRef;
import app.utils.connman.provider.ConnectionRefFactory;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.selection.CollectionSelection;
import t3.utils.export.selection.ExportSelection;
import t3.utils.transfer.jobs.session.ImportSession;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;

public class CollectionExportUnit extends ExportUnit
{

	/**
	 * Defaults to OVERWRITE_EXISTING for units built with the no-argument constructor; toMap calls
	 * name() on it and restore rebuilds it with valueOf.
	 */
	private ImportConflictMode insertionMode = ImportConflictMode.OVERWRITE_EXISTING;

	public CollectionExportUnit()
	{
		super(ExportFormat.COLLECTION);
	}

	public CollectionExportUnit(UUID uniqueId, ExportSource source, ExportSelection target, boolean isIncrementalExecutionEnabled,
			String pyloFieldName, ImportConflictMode insertionMode, boolean dataMaskingEnabled)
	{
		super(uniqueId, source, target, isIncrementalExecutionEnabled, pyloFieldName, ExportFormat.COLLECTION, dataMaskingEnabled);
		this.insertionMode = insertionMode;
	}

	public ImportConflictMode getInsertionMode()
	{
		return this.insertionMode;
	}

	public void setInsertionMode(ImportConflictMode insertionMode)
	{
		this.insertionMode = insertionMode;
	}

	public ImportSinkSource createSink(ConnectionOpener connectionOpener)
	{
		// Starts empty, so if any of the masking conditions below fails, the transformer is built
		// with an empty filter list.
		List filters = new ArrayList();
		if (this.dataMaskingUnit != null && this.dataMaskingUnit.getConfiguration() != null && FeatureFlags.isLicensed() && this.isDataMaskingEnabled()) {
			filters = this.dataMaskingUnit.getConfiguration().getFilters();
		}
		final CollectionSelection selection = this.getTarget().getCollectionSelection();
		// The reference pairs the selection's connection details with the caller-supplied opener;
		// the session then writes to the database and collection named by the same selection.
		final ConnectionRef connection = ConnectionRefFactory.create((ConnectionInfo) selection.getConnection(), connectionOpener);
		final ImportSession session = new ImportSession(connection, selection.getDatabaseName(),
				selection.getSelectionName(), this.insertionMode);
		// The sink returned is the one exposed by the built transformer, so the session sits
		// behind the masking step; the third argument is passed as null.
		final ImportSinkSource target = MaskingTransformer.create(session,
				filters, null).build().getSink();
		return target;
	}

	@Override
	public String getFileExtension()
	{
		return null;
	}

	@Override
	protected Document getUnitSpecificDetails()
	{
		return null;
	}

	@Override
	public Map toMap()
	{
		Map result = super.toMap();
		result.put("documentInsertionMode", this.insertionMode.name());
		return result;
	}

	public static CollectionExportUnit restore(UUID uniqueId, ExportSource source, ExportSelection target, boolean isIncrementalExecutionEnabled,
			String pyloFieldName, Map map, boolean dataMaskingEnabled)
	{
		// valueOf throws when "documentInsertionMode" is missing or names no ImportConflictMode
		// constant, so only maps carrying that key can be restored here.
		return new CollectionExportUnit(uniqueId, source, target, isIncrementalExecutionEnabled, pyloFieldName,
				ImportConflictMode.valueOf(((String)map.get("documentInsertionMode"))), dataMaskingEnabled);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		CollectionExportUnit that = (CollectionExportUnit)o;
		// On top of the base checks on source, target and format, two collection units also differ
		// when their conflict modes differ.
		return this.insertionMode == that.insertionMode;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(super.hashCode(), this.insertionMode);
	}
}
