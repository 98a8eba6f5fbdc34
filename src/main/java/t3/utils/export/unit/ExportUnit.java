/*
 * Holds the state shared by every export kind: the source to read, the target selection, the
 * format, an incremental-execution flag, a field name, and a data-masking unit built from the
 * source. Subclasses add their own settings, serialization keys and exporters. fromMap reads the
 * common keys, picks the subclass from the "format" key, and then restores the target status and
 * the masking unit on the result. generatePreview and export each build an ExportRequest from the
 * settings, the unit's flags and the registry entry for its id, then ask the source for document
 * sources.
 */
package t3.utils.export.unit;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.datamasking.MaskingTypeChecker;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingContext;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTab;
import t3.eldanex.gui.fetch.FetchOptions;
import t3.features.FeatureFlags;
import app.utils.connman.Connection2;
import app.utils.connman.provider.ConnectionRef;
import app.utils.connman.provider.DirectConnectionProvider;
import t3.utils.export.source.ConnectedExportSource;
import t3.utils.export.source.ExportRequest;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ExportSourceType;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.export.selection.ExportSelection;
import dbtool.utils.export.ExportSettings;
import t3.utils.BinaryTypeNames;
import t3.utils.transfer.TextSanitizer;
import t3.utils.pylo.documents.DocumentCursor;
import t3.utils.pylo.documents.DocumentSource;
import t3.utils.pylo.registry.ImportTaskRegistry;
import t3.utils.pylo.registry.PyloListenable;
import t3.utils.pylo.registry.UnitIdListener;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingField;

/**
 * {@link ExportUnit} is responsible for the actual representation of the
 * source data, the target and the way the data will be exported (SQL, CSV, EXCEL, ...).
 */
public abstract class ExportUnit implements PyloListenable
{

	/**
	 * Written as "version" by toMap; fromMap reads id, flags and field name only from maps whose
	 * version equals this, and otherwise keeps the defaults and draws a new id.
	 */
	private static final int FORMAT_VERSION = 1;
	private ExportSource source;
	private ExportSelection target;
	private FetchOptions filter = new FetchOptions();
	private boolean incrementalExecution = false;
	private UUID uniqueId;
	private String pyloFieldName;
	/**
	 * Each receives the old and new id from regenerateId; listeners are added and removed through
	 * the PyloListenable methods.
	 */
	private List unitIdListeners = new LinkedList();
	protected ExportFormat format;
	protected DataMaskingUnit dataMaskingUnit;
	/**
	 * Each receives the resolved export path from notifyPathConsumers as a String, not as a Path.
	 */
	private List pathConsumers = new ArrayList();
	private boolean dataMaskingEnabled = false;

	/**
	 * Leaves source, target and dataMaskingUnit null; for units made this way the masking unit
	 * only appears once setSource is called, so addMaskingFilter needs a source first.
	 */
	public ExportUnit(ExportFormat format)
	{
		this.uniqueId = UUID.randomUUID();
		this.format = format;
	}

	protected ExportUnit(UUID uniqueId, ExportSource source, ExportSelection target,
						 boolean isIncrementalExecutionEnabled, String pyloFieldName, ExportFormat format, boolean dataMaskingEnabled)
	{
		this.uniqueId = uniqueId;
		this.source = source;
		this.target = target;
		this.incrementalExecution = isIncrementalExecutionEnabled;
		this.pyloFieldName = pyloFieldName;
		this.format = format;
		this.dataMaskingEnabled = dataMaskingEnabled;

		// The source must be non-null here, because the masking context takes its connection id
		// and the masking unit its database and collection names. The context gets a fresh random
		// id, which fromMap replaces with the saved one when a "dmUnit" entry exists.
		DataMaskingContext dataMaskingContext = new DataMaskingContext(UUID.randomUUID());
		dataMaskingContext.setConnectionId(source.getConnectionId());
		this.dataMaskingUnit = DataMaskingUnit.create(dataMaskingContext, source.getDatabaseName(), source.getCollectionName());
	}

	public List collectConnections()
	{
		// Only a SerializableExportSource adds its id, and the target adds one only when it is a
		// collection, so the list holds zero, one or two ids and may hold the same id twice.
		List ids = new ArrayList();
		if (this.source instanceof SerializableExportSource) {
			ids.add(this.source.getConnectionId());
		}
		// Unlike isTargetValid, this reads the target without a null check, so it expects a target
		// to be set.
		if (this.target.isCollection()) {
			ids.add(this.target.getCollectionSelection().getConnectionId());
		}
		return ids;
	}

	public void regenerateId()
	{
		UUID old = this.uniqueId;
		// Listeners are told after the field changes, so a listener calling getId already sees the
		// new id.
		this.uniqueId = UUID.randomUUID();
		this.notifyUnitIdChanged(old, this.uniqueId);
	}

	@Override
	public UUID getId()
	{
		return this.uniqueId;
	}

	public boolean isDataMaskingEnabled()
	{
		return this.dataMaskingEnabled;
	}

	public void setDataMaskingEnabled(boolean dataMaskingEnabled)
	{
		this.dataMaskingEnabled = dataMaskingEnabled;
	}

	public void setDataMaskingIfSupported(boolean dataMaskingEnabled)
	{
		// Masking stays off whenever the checker rejects the current source, even when true is
		// requested.
		this.setDataMaskingEnabled(MaskingTypeChecker.isSupported(this.getSource()) && dataMaskingEnabled);
	}

	@Override
	public boolean isEnabled()
	{
		// The PyloListenable enabled flag is the incremental-execution flag, and the title is the
		// field name; both also go into every ExportRequest built below.
		return this.incrementalExecution;
	}

	@Override
	public void setEnabled(boolean val)
	{
		this.incrementalExecution = val;
	}

	@Override
	public String getTitle()
	{
		return this.pyloFieldName;
	}

	@Override
	public void setTitle(String pyloFieldName)
	{
		this.pyloFieldName = pyloFieldName;
	}

	@Override
	public void addListener(UnitIdListener listener)
	{
		this.unitIdListeners.add(listener);
	}

	@Override
	public void removeListener(UnitIdListener listener)
	{
		this.unitIdListeners.remove(listener);
	}

	private void notifyUnitIdChanged(UUID oldUnitId, UUID newUnitId)
	{
		unitIdListeners.forEach((Consumer<UnitIdListener>) it -> it.handleUnitIdChanged(oldUnitId, newUnitId));
	}

	/**
	 * @return The ExportSource that is set as a source for the unit
	 */
	public ExportSource getSource()
	{
		return this.source;
	}

	public void setSource(ExportSource source)
	{
		this.source = source;

		// Each call builds a new masking unit with a fresh context, so any configuration set
		// through addMaskingFilter on the previous unit is dropped.
		DataMaskingContext dataMaskingContext = new DataMaskingContext(UUID.randomUUID());
		dataMaskingContext.setConnectionId(source.getConnectionId());
		this.dataMaskingUnit = DataMaskingUnit.create(dataMaskingContext, source.getDatabaseName(), source.getCollectionName());
	}

	public ExportSelection getTarget()
	{
		return this.target;
	}

	public void setTarget(ExportSelection target)
	{
		this.target = target;
	}

	public ExportFormat getFormat()
	{
		return this.format;
	}

	public abstract String getFileExtension();

	public boolean isSourceFileBased()
	{
		return this.source.isBatched();
	}

	public org.bson.Document toDocument()
	{
		org.bson.Document document = new org.bson.Document();
		document.append("sourceType", this.source.getTypeLabel());
		document.append("target", this.target.getKindName());
		document.append("exportFormat", this.format.getDescriptionTitle());
		// May be null, since CollectionExportUnit supplies no details.
		document.append("unitSpecificDetails", this.getUnitSpecificDetails());
		return document;
	}

	protected abstract org.bson.Document getUnitSpecificDetails();

	public boolean isSourceValid()
	{
		return this.source.isSupported();
	}

	public boolean isTargetValid()
	{
		// A missing target counts as valid; otherwise validity is the target's status flag, which
		// fromMap clears when an "invalidPath" was saved.
		if (this.target == null) {
			return true;
		}
		return this.target.isStatusEnabled();
	}

	public Map toMap()
	{
		Map map = new HashMap();
		map.put("version", FORMAT_VERSION);
		map.put("id", this.uniqueId);
		map.put("source", this.source.toMap());
		// A null or empty field name is left out of the map, so fromMap restores it as null.
		if (!Strings.isNullOrEmpty(this.pyloFieldName)) {
			map.put("pyloFieldName", this.pyloFieldName);
		}

		map.put("isIncrementalExecutionEnabled", this.incrementalExecution);

		if (this.target != null) {
			map.put("target", this.target.toMap());
		}
		if (this.format != null) {
			map.put("format", this.format.name());
		}

		if (this.dataMaskingUnit != null) {
			map.put("dmUnit", this.dataMaskingUnit.toMap());
		}

		// The path is saved only for a disabled target, and its presence in the map is what makes
		// fromMap disable the restored target again.
		if (this.target != null && this.target.isStatusEnabled() == false) {
			map.put("invalidPath", this.target.getStatusTarget());
		}

		map.put("isDataMaskingEnabled", this.dataMaskingEnabled);

		return map;
	}

	public static ExportUnit fromMap(Map map)
	{
		UUID id;
		boolean incrementalExecutionEnabled = false;
		boolean dataMaskingEnabled = false;
		String pyloFieldName = null;
		if (map.containsKey("version")) { // maps without a version flag only get a new id
			int version = (Integer) map.get("version");
			if (version == FORMAT_VERSION) {
				if (map.containsKey("id")) { // the id may be missing
					id = uuid(map.get("id"));
					if (id == null) { // the id key may hold no value
						id = UUID.randomUUID();
					}
				} else {
					id = UUID.randomUUID();
				}

				if (map.containsKey("isIncrementalExecutionEnabled")) {
					incrementalExecutionEnabled = (Boolean) map.get("isIncrementalExecutionEnabled");
				}

				if (map.containsKey("pyloFieldName")) {
					pyloFieldName = (String) map.get("pyloFieldName");
				}

				if (map.containsKey("isDataMaskingEnabled")) {
					dataMaskingEnabled = (Boolean) map.get("isDataMaskingEnabled");
				}
			} else {
				id = UUID.randomUUID();
			}
		} else {
			id = UUID.randomUUID();
		}

		// The "type" entry of the source map picks the ExportSourceType; types marked not saveable
		// are rebuilt as ConnectedExportSource and the rest as SerializableExportSource.
		Map sourceMap = (Map)map.get("source");
		ExportSourceType sourceType = ExportSourceType.valueOf((String)sourceMap.get("type"));
		ExportSource source;
		if(sourceType.isNotSaveable() == true) {
			source = ConnectedExportSource.fromMap(sourceType, sourceMap);
		} else {
			source = SerializableExportSource.fromMap(sourceType, sourceMap);
		}

		ExportSelection target = ExportSelection.fromMap((Map)map.get("target"));
		// A missing "format" key makes valueOf throw, and a constant with no case below ends in
		// IllegalStateException, so units are only restored for the six listed formats.
		ExportFormat format = ExportFormat.valueOf((String) map.get("format"));

		ExportUnit unit;
		switch (format) {
			case SQL:
				unit = SqlExportUnit.fromMap(id, source, target, incrementalExecutionEnabled, pyloFieldName, map, dataMaskingEnabled);
				break;
			case CSV:
				unit = CsvExportUnit.fromMap(id, source, target, incrementalExecutionEnabled, pyloFieldName, map, dataMaskingEnabled);
				break;
			case MONGODUMP:
				// This branch passes neither the flags nor the field name, so the values read
				// above are not handed to BsonExportUnit by this call.
				unit = BsonExportUnit.fromMap(id, source, target, map);
				break;
			case COLLECTION:
				unit = CollectionExportUnit.restore(id, source, target, incrementalExecutionEnabled, pyloFieldName, map, dataMaskingEnabled);
				break;
			case JSON:
				unit = JsonExportUnit.restore(id, source, target, incrementalExecutionEnabled, pyloFieldName, map, dataMaskingEnabled);
				break;
			case EXCEL:
				unit = DocumentExportUnit.fromMap(id, source, target, incrementalExecutionEnabled, pyloFieldName, map, dataMaskingEnabled);
				break;
			default:
				throw new IllegalStateException();
		}

		String invalidPath = (String)map.get("invalidPath");
		if(invalidPath != null) {
			// Applied to the restored unit's target so that isTargetValid reports false and toMap
			// writes the same path back.
			unit.getTarget().setStatusEnabled(false);
			unit.getTarget().setStatusTarget(invalidPath);
		}

		Object dmUnitObject = map.get("dmUnit");
		if (dmUnitObject != null) {
			Map dmUnitMap = (Map) dmUnitObject;
			// The saved masking unit replaces the one the constructor built; it reuses the saved
			// context id but takes its connection id from the freshly restored source.
			DataMaskingContext dc = new DataMaskingContext(uuid(dmUnitMap.get("id")));
			dc.setConnectionId(source.getConnectionId());
			unit.dataMaskingUnit = DataMaskingUnit.fromMap(dc,dmUnitMap);
		}

		return unit;
	}

	/** An id as toMap wrote it, or as text once the map was read back from a JSON store (a saved task). */
	private static UUID uuid(Object id)
	{
		return id instanceof String ? UUID.fromString((String) id) : (UUID) id;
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
		// Equality and hash use only source, target and format, so units with different ids, flags
		// or field names compare equal; subclasses add their own settings to the check.
		ExportUnit that = (ExportUnit)o;
		return Objects.equals(source, that.source) && Objects.equals(target, that.target) && format == that.format;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(source, target, format);
	}

	public boolean isSourceReady()
	{
		return this.source.isStale();
	}

	public String getDescription()
	{
		final String sourceDescription = this.getSource() == null ? "unspecified" : this.getSource().getPathLabel();
		final String targetDescription = this.getTarget() == null ? "unspecified" : this.getTarget().getLabel();
		// A null source or target is shown as "unspecified"; each side's label goes through
		// abbreviate with a limit of 75, and the two are then joined by an arrow.
		return BinaryTypeNames.abbreviate(sourceDescription, 75) + " → " + BinaryTypeNames.abbreviate(targetDescription, 75);
	}

	public Set getAppFeatures()
	{
		// Null features are skipped, and a feature shared by the source and the format appears
		// only once.
		Set features = new HashSet();
		if (source.getAppFeature() != null) {
			features.add(source.getAppFeature());
		}

		if (format.getAppFeature() != null) {
			features.add(format.getAppFeature());
		}
		return features;
	}

	public List generatePreview(Connection2 connection, ExportSettings settings)
	{
		List previewRows = new ArrayList();
		try {
			ImportTaskRegistry registry = ImportTaskRegistry.getInstance();

			DirectConnectionProvider provider = new DirectConnectionProvider(connection);
			ExportRequest request = ExportRequest.create(provider, settings.disableCursorTimeout,
					settings.invalidCharReplacement, this.incrementalExecution,
					this.pyloFieldName, registry.get(this.uniqueId));

			// The preview asks the source for values, whereas export asks for entries, and the
			// request here is built without the streaming and deserialization flags.
			final List<DocumentSource> documentSources = this.source.getValues(request);
			boolean enoughRows = false;
			// Walks the sources in order and stops at five rows. For example, with sources holding
			// 3 and 4 documents, it takes all 3 from the first and 2 from the second, and no later
			// source is touched.
			for (DocumentSource source : documentSources) {
				source.consumeAll();

				final DocumentCursor cursor = source.openCursor();
				while (cursor.hasNext() == true && enoughRows == false) {
					previewRows.add(cursor.next());
					if (previewRows.size() >= 5) {
						enoughRows = true;
					}
				}
				// Every visited source is closed after its rows are read, including the one that
				// fills the preview.
				source.close();
				if (enoughRows) {
					break;
				}
			}

			return previewRows;
		} catch (Exception ex) {
			Logger.error(ex, "Failed to generate preview: ");
		}
		return Collections.emptyList();
	}

	public List export(ConnectionRef connectionRef, ExportSettings settings, boolean streamingModeEnabled, boolean skipDeserialization) throws Exception
	{
		// Streaming is requested only when the product is licensed, the caller asks for it and
		// streaming is supported; the request also carries the incremental flag, the field name
		// and this unit's registry entry.
		final ExportRequest exportRequest = ExportRequest.create(connectionRef,
				settings.disableCursorTimeout,
				settings.invalidCharReplacement,
				FeatureFlags.isLicensed() && streamingModeEnabled && FeatureFlags.isStreamingSupported(),
                skipDeserialization,
				this.incrementalExecution,
				this.pyloFieldName,
				ImportTaskRegistry.getInstance().get(this.uniqueId));
		// The entries are returned as the source gives them; this method neither reads nor closes
		// them.
		final List documentSources = this.source.getEntries(exportRequest);
		return documentSources;
	}

	public FetchOptions getFilter()
	{
		return this.filter;
	}

	public void setFilter(FetchOptions filter)
	{
		this.filter = filter;
	}

	public DataMaskingUnit getDataMaskingUnit()
	{
		return this.dataMaskingUnit;
	}

	public void addMaskingFilter(MaskingField resourceType)
	{
		// Replaces any earlier configuration; it needs dataMaskingUnit to exist, which holds once
		// a source has been set.
		this.dataMaskingUnit.setConfiguration(new MaskingTab(resourceType));
	}

	public void addPathConsumer(Consumer consumer)
	{
		this.pathConsumers.add(consumer);
	}

	public Path exportToPath(Path exportPath)
	{
		// The resolved path, not the argument, is both handed to the consumers and returned.
		exportPath = TextSanitizer.resolvePath(exportPath);
		this.notifyPathConsumers(exportPath);
		return exportPath;
	}

	public void notifyPathConsumers(Path exportPath)
	{
		this.pathConsumers.forEach((Consumer<Consumer>) it -> it.accept(exportPath.toString()));
	}
}
