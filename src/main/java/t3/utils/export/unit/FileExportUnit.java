/*
 * Base for exports that write rows through a format converter. runExport joins the subclass's
 * converter with a writer for the selected target, wraps the result in the masking transformer,
 * and returns it as a source for the transfer pipeline.
 */
package t3.utils.export.unit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTransformer;
import t3.features.FeatureFlags;
import t3.utils.export.selection.ExportSelection;
import t3.utils.export.source.ExportSource;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.transfer.ExportTargetResolver;
import t3.utils.transfer.io.tasks.EncryptedSecret;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;
import t3.utils.transfer.io.tasks.formats.ArrayValue;

public abstract class FileExportUnit extends ExportUnit {
	
	
	public FileExportUnit(ExportFormat exportFormat) {
		super(exportFormat);
	}
	
	
	public FileExportUnit(UUID id, ExportSource source, ExportSelection selection, boolean isDataMaskingEnabled, String dataMaskingUnit, ExportFormat exportFormat, boolean isEnabled) {
		super(id, source, selection, isDataMaskingEnabled, dataMaskingUnit, exportFormat, isEnabled);
	}
	
	
	/**
	 * Final, so every file-based unit shares the same masking steps and only changes the converter
	 * through createExporter.
	 */
	public final ImportSinkSource runExport(ExportSelection selection, ExportTargetResolver targetResolver) {
		// Pairs this unit's format converter with the writer that the target resolver creates for
		// the selection's container.
		EncryptedSecret valueSource = new EncryptedSecret(createExporter(), targetResolver.createExporter(selection.getContainerSelection()));
		List masks = new ArrayList();
		// Masking applies only when a masking unit with settings exists, the feature is available
		// and this unit has masking enabled; otherwise the empty list leaves rows unchanged.
		if ((this.dataMaskingUnit != null)
		    && (this.dataMaskingUnit.getMaskingSettings() != null)
		    && FeatureFlags.isDataMaskingAvailable()
		    && isDataMaskingEnabled()) {
			masks = this.dataMaskingUnit.getMaskingSettings().getMaskings();
		}
		return MaskingTransformer.create(valueSource, masks, null).build().toSource();
	}
	
	/**
	 * Each subclass returns the converter for its own format, such as CSV or SQL.
	 */
	protected abstract ArrayValue createExporter();
	
}
