/*
 * Configures an Excel-style export whose file extension comes from the ExcelOptions file format.
 * Instead of supplying a row exporter, it writes through exportToFile, which wraps a DocumentValue
 * for the given path in the masking transformer. The full constructor and setSource both copy the
 * source's collection name into the options, so the options follow whichever source the unit
 * holds.
 */
package t3.utils.export.unit;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTransformer;
import t3.features.FeatureFlags;
import t3.utils.export.formatoptions.ExcelOptions;
import t3.utils.export.selection.ExportSelection;
import t3.utils.export.source.ExportSource;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.transfer.io.tasks.DocumentValue;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;

public class DocumentExportUnit extends ExportUnit {
	
	private ExcelOptions excelOptions = new ExcelOptions();
	
	
	public DocumentExportUnit() {
		super(ExportFormat.EXCEL);
	}
	
	
	public DocumentExportUnit(UUID id, ExportSource source, ExportSelection selection, boolean dataMaskingEnabled, String dataMaskingUnit, ExcelOptions excelOptions, boolean isEnabled) {
		super(id, source, selection, dataMaskingEnabled, dataMaskingUnit, ExportFormat.EXCEL, isEnabled);
		this.excelOptions = excelOptions;
		// Copies the collection name at construction, so source must not be null here.
		this.excelOptions.setCollectionName(source.getCollectionName());
	}
	
	
	@Override
	public String getFileExtension() {
		// The extension is whatever the file format's toString returns.
		return excelOptions.getFileFormat().toString();
	}
	
	
	@Override
	protected Document getUnitSpecificDetails() {
		return null;
	}
	
	
	public ExcelOptions getExcelOptions() {
		return excelOptions;
	}
	
	/**
	 * Masks are applied only when a masking unit with settings exists, the data-masking feature is
	 * available and masking is switched on for this unit; otherwise the list stays empty and
	 * documents pass through unmasked.
	 */
	public ImportSinkSource exportToFile(Path outputPath) {
		List masks = new ArrayList();
		if ((this.dataMaskingUnit != null)
		    && (this.dataMaskingUnit.getMaskingSettings() != null)
		    && FeatureFlags.isDataMaskingAvailable()
		    && isDataMaskingEnabled()) {
			masks = this.dataMaskingUnit.getMaskingSettings().getMaskings();
		}
		DocumentValue exporter = new DocumentValue(outputPath, excelOptions);
		// The transformer wraps the document writer, so masking runs before data reaches the file.
		return MaskingTransformer.create(exporter, masks, null)
				.build()
				.toSource();
	}
	
	
	@Override
	public Map toMap() {
		Map config = super.toMap();
		config.put("excelOptions", excelOptions.toMap());
		return config;
	}
	
	public static DocumentExportUnit fromMap(UUID id, ExportSource source, ExportSelection selection, boolean dataMaskingEnabled, String dataMaskingUnit, Map value, boolean isEnabled) {
		return new DocumentExportUnit(id, source, selection, dataMaskingEnabled, dataMaskingUnit, ExcelOptions.fromMap((Map) value.get("excelOptions")), isEnabled);
	}
	
	
	@Override
	public void setSource(ExportSource source) {
		super.setSource(source);
		// Keeps the options' collection name in step with the new source.
		excelOptions.setCollectionName(source.getCollectionName());
	}
	
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		DocumentExportUnit that = (DocumentExportUnit) o;
		// Two units are equal only if the base fields and the Excel options match.
		return Objects.equals(excelOptions, that.excelOptions);
	}
	
}
