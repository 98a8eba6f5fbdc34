/*
 * Holds the settings of one collection-to-SQL export: source database and collection, target
 * database or script path, the collection mapping, whether the unit is in the job, and the
 * incremental field. Setters fire UnitProperty change events, while renewId tells UnitIdListeners
 * the old and new id. createQuery builds the source query, filtered and sorted by the incremental
 * field. wrapContext makes the sink register each document's field value and table counters. toMap
 * and fromMap round-trip the settings, rebuilding the mapping settings for the job's target format
 * on load.
 */
package t3.utils.sqlexport;

import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import t3.common.config.settings.Settings;
import t3.eldanex.gui.sqlexport.EventNotifierBase;
import app.veltavio.SqlFormat;
import t3.utils.Identifiers;
import app.utils.connman.ClientSettings;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.provider.ConnectionRef;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentRecord;
import t3.utils.query.model.FindQuery;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.schema.MappingSettings;
import t3.utils.sqlexport.schema.SqlObjectName;
import t3.utils.sqlexport.schema.StageNode;
import app.utils.uuid.DocumentConverter;
import t3.utils.mongo.json.parser.JsonParser2;
import t3.utils.transfer.TextSanitizer;
import t3.utils.pylo.documents.MongoImporter;
import t3.utils.pylo.registry.ImportTaskRegistry;
import t3.utils.pylo.registry.PyloField;
import t3.utils.pylo.registry.PyloListenable;
import t3.utils.pylo.registry.UnitIdListener;
import t3.utils.transfer.importexport.sink.CallbackSink;

/**
 * A MigrationUnit is a single unit of work: it exports one MongoDB collection either to a SQL
 * database or to a SQL script file. Registered UnitIdListeners are notified when the unit id changes.
 * <p>
 * For incremental (PYLO) job executions the value of the PYLO field of each exported document is
 * registered with the {@link ImportTaskRegistry}.
 */
public class MigrationUnit extends EventNotifierBase implements PyloListenable {
	/**
	 * Written by toMap; fromMap accepts only maps carrying exactly this version.
	 */
	private static final int VERSION = 1;

	/**
	 * Transient, and not written by toMap; fromMap receives the job as an argument instead.
	 */
	private final transient SqlExportRequest job;

	private String sourceDatabase;
	private String sourceCollection;
	private String targetDatabase;
	private String targetFilePath;
	private boolean includedInJob;
	private CollectionMapping mongoSchemaMapping;

	private boolean incrementalExecutionEnabled;
	/**
	 * Defaults to "_id". When null or empty, createQuery neither filters nor sorts by it.
	 */
	private String pyloFieldName;

	/**
	 * Only renewId notifies these listeners; property setters go through fire instead.
	 */
	private List<UnitIdListener> listeners = new LinkedList<>();
	private UUID id;

	/**
	 * A new unit is included in the job, gets a random id and uses "_id" as its incremental field.
	 */
	public MigrationUnit(SqlExportRequest job) {
		this.job = job;
		this.includedInJob = true;
		this.id = UUID.randomUUID();
		this.pyloFieldName = "_id";
	}


	/**
	 * Listeners get both ids so they can rekey anything stored under the old one.
	 */
	public void renewId() {
		UUID oldId = this.id;
		this.id = UUID.randomUUID();
		notifyIdChanged(oldId, this.id);
	}
	
	public SqlExportRequest getJob() {
		return job;
	}

	/**
	 * Looks up the job's current source connection on each call, so the labels follow connection
	 * changes.
	 */
	private Connection3 getSourceConnection() {
		return (Connection3) ConnectionManager.getInstance().getConnection(job.getSourceConnectionId());
	}

	private Connection3 getTargetConnection() {
		return (Connection3) ConnectionManager.getInstance().getConnection(job.getTargetConnectionId());
	}

	public String getSourceDatabase() {
		return sourceDatabase;
	}

	public StyledString getSourceDatabaseLabel() {
		return ClientSettings.formatDatabase(getSourceConnection(), sourceDatabase);
	}

	/**
	 * Each property setter stores the value and then fires the matching UnitProperty event.
	 */
	public void setSourceDatabase(String sourceDatabase) {
		this.sourceDatabase = sourceDatabase;
		fire(UnitProperty.SourceDatabase);
	}

	public String getSourceCollection() {
		return sourceCollection;
	}

	public StyledString getSourceCollectionLabel() {
		return ClientSettings.formatCollection(getSourceConnection(), sourceDatabase, sourceCollection);
	}

	public void setSourceCollection(String sourceCollection) {
		this.sourceCollection = sourceCollection;
		fire(UnitProperty.SourceCollection);
	}

	public String getTargetDatabase() {
		return targetDatabase;
	}

	public StyledString getTargetDatabaseLabel() {
		return ClientSettings.formatDatabase(getTargetConnection(), targetDatabase);
	}

	public void setTargetDatabase(String targetDatabase) {
		this.targetDatabase = targetDatabase;
		fire(UnitProperty.TargetDatabase);
	}

	public String getTargetFilePath() {
		return targetFilePath;
	}

	/**
	 * Keeps only the last path element before sanitizing it; for example,
	 * "/tmp/out/shop.orders.sql" gives "shop.orders.sql" to sanitizeFileName.
	 */
	public String getTargetFileName() {
		final String fileName = new File(this.getTargetFilePath()).getName();
		return SqlExportRequest.sanitizeFileName(fileName);
	}

	public void setTargetFilePath(String targetFilePath) {
		this.targetFilePath = targetFilePath;
		fire(UnitProperty.TargetFilePath);
	}

	public CollectionMapping getMongoSchemaMapping() {
		return mongoSchemaMapping;
	}

    /**
     * When a mapping was already set, its mapping settings are carried over to the new one, which
     * is then prepared and given the job's type registries. The first assignment skips this and
     * keeps the new mapping's own settings.
     */
    public void setMongoSchemaMapping(CollectionMapping mongoSchemaMapping) {
		if (null != this.mongoSchemaMapping) {
			final MappingSettings settings = this.mongoSchemaMapping
				.getSqlSchema()
				.getConfiguration()
				.getMappingSettings();
			mongoSchemaMapping
				.getSqlSchema()
				.getConfiguration()
				.setMappingSettings(settings);
			mongoSchemaMapping.prepare();
			mongoSchemaMapping.setOptions(getJob().getSqlTypeRegistries());
		}
		this.mongoSchemaMapping = mongoSchemaMapping;
		// The event fires after the field is assigned, so listeners see the new mapping.
		fire(UnitProperty.MongoSchemaMapping);
	}

	public boolean isIncludedInJob() {
		return includedInJob;
	}

	public void setIncludedInJob(boolean includedInJob) {
		this.includedInJob = includedInJob;
		fire(UnitProperty.IncludeInJob);
	}

	public void setMappingOptions(Map mappingOpts) {
		this.mongoSchemaMapping.setOptions(mappingOpts);  // this change is not registered
	}

	/**
	 * The enabled flag of the incremental-execution interface maps to incrementalExecutionEnabled.
	 */
	@Override
	public boolean isEnabled() {
		return this.incrementalExecutionEnabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.incrementalExecutionEnabled = enabled;
	}


	/**
	 * @return  name of MongoDB collection field used for incremental (PYLO) job execution
	 */
	@Override
	public String getTitle() {
		return this.pyloFieldName;
	}


	/**
	 * @param fieldName  name of MongoDB collection field used for incremental (PYLO) job execution
	 */
	@Override
	public void setTitle(String fieldName) {
		this.pyloFieldName = fieldName;
		fire(UnitProperty.PyloField);
	}
	
	@Override
	public void addListener(UnitIdListener l) {
		this.listeners.add(l);
	}

	@Override
	public void removeListener(UnitIdListener l) {
		this.listeners.remove(l);
	}

	private void notifyIdChanged(UUID oldId, UUID newId) {
		this.listeners.forEach(l -> l.handleUnitIdChanged(oldId, newId));
	}

	@Override
	public UUID getId() {
		return this.id;
	}

	/**
	 * Joins the names with a dot; for example, "shop" and "orders" give "shop.orders", and a null
	 * database gives "null.orders".
	 */
	public String getSourceFullName() {
		return this.sourceDatabase + '.' + this.sourceCollection;
	}

	/**
	 * Collects every problem as a TitledText instead of stopping at the first one; an empty list
	 * means the unit passed all checks.
	 */
	final List validate(Connection2 cx) {
		    final List list = new ArrayList();
    if (this.mongoSchemaMapping == null) {
			list.add(new TitledText("No root mapping present", "No root mapping present. Every export unit must have a root mapping."));
		}

		List databaseErrors = Identifiers.validateDatabaseName(this.sourceDatabase);
		for (String err : (List<String>) databaseErrors) {
			list.add(new TitledText("Invalid MongoDB database name", err));
		}
		List collectionErrors = Identifiers.validateCollectionName(this.sourceCollection);
		for (String err : (List<String>) collectionErrors) {
			list.add(new TitledText("Invalid MongoDB collection name", err));
		}
		// Adds at most one entry, coming from a namespace check made against the given connection.
		Identifiers.checkNamespace(cx, this.sourceDatabase, this.sourceCollection).ifPresent(str -> list.add(new TitledText("Invalid collection name", str)));


		// Which target must be set depends on the job's mode: a database name for server export,
		// otherwise a file path.
		if (this.job.isExportToServer()) {
			if (StringUtils.isBlank(this.targetDatabase)) {
				list.add(new TitledText("No SQL target database name specified", "No SQL target database name has been specified for the export unit."));
			}
		} else if (StringUtils.isBlank(this.targetFilePath)) {
			list.add(new TitledText("No SQL target file path specified", "No SQL target file path has been specified for the export unit."));
		} 
		
		return list;
    }


	public MongoImporter createQuery(final ConnectionRef cx, PyloField pyloFactors) throws Exception {
		final FindQuery find = FindQuery.create(null, this.sourceDatabase, this.sourceCollection);
		// Without an incremental field name, the query has no filter and no sort.
		if (!Strings.isNullOrEmpty(this.pyloFieldName)) {

			// only documents whose PYLO field is greater than the given value
			if (pyloFactors != null
				&& this.pyloFieldName.equals(pyloFactors.getName())
				&& pyloFactors.getValue() != null) {

				// The stored value is pasted into JSON text as is, so it must already be a valid
				// JSON literal. A value of 42 gives "{ $gt :42 }" and the filter {field: {$gt:
				// 42}}.
				String jsonQuery = "{ $gt :" + pyloFactors.getValue() + " }";
				Document d = new Document().append(this.pyloFieldName, DocumentConverter.toDocument(
					new JsonParser2()
						.parseFields(jsonQuery, false))
				);
				find.setFilter(d.toJson(), "");
				Logger.debug("PYLO query: " + d.toJson());
			}

			// The ascending sort on the field applies even when no earlier value exists, so
			// documents are read in field order.
			find.sort(new Document(this.pyloFieldName, 1));
		}

		// hard limit on the number of records
		if (Settings.isRecordLimitEnabled()) {
			// The 1000-document cap applies only while the record limit setting is on.
			find.limit(1000);
		}

		return new MongoImporter(cx, find, true, true);
	}

	/**
	 * The sink passes each document to the wrapped writer and also to this callback. Documents
	 * lacking the incremental field are not registered.
	 */
	public CallbackSink wrapContext(DocumentWriter context) {
		return new CallbackSink(context, (Consumer<DocumentRecord>) doc -> {
			DocumentField2 df = ((DocumentField) doc).resolveDottedPath(this.pyloFieldName);
			if (df != null) {

				// convert offsets (prepare to persist)
				final Map stmtOffsets = context.getSession().getTableNodes();
				// Converts table keys from SqlObjectName to plain name strings and their stage
				// counters to Integers, so the map can be persisted.
				final Map sqlOffs = new HashMap();
				for (Map.Entry e : (Set<Map.Entry>) stmtOffsets.entrySet()) {
					sqlOffs.put(((SqlObjectName) e.getKey()).getName(),
						(Integer) ((StageNode) e.getValue()).getCounter().getValue());
				}

				// Registers, under this unit's id, the field name, the document's field and the
				// current counter of each table.
				ImportTaskRegistry.getInstance().register(this.id, this.pyloFieldName, df,
					sqlOffs);
			}
		});
	}


	/**
	 * The mapping entry appears only when a mapping exists, and pyloFieldName only when non-null;
	 * fromMap treats both as optional.
	 */
	public Map toMap() {
		Map map = new HashMap<>();
		map.put("version", Integer.valueOf(VERSION));
		map.put("includedInJob", Boolean.valueOf(this.includedInJob));

		map.put("sourceDatabase", this.sourceDatabase);
		map.put("sourceCollection", this.sourceCollection);

		map.put("targetDatabase", this.targetDatabase);
		map.put("targetFilePath", this.targetFilePath);
		map.put("id", this.id.toString());

		if (this.mongoSchemaMapping != null) {
			map.put("mongoSchemaMapping", this.mongoSchemaMapping.toMap());
		}

		map.put("isIncrementalExecutionEnabled", Boolean.valueOf(this.incrementalExecutionEnabled));

		if (this.pyloFieldName != null) {
			map.put("pyloFieldName", this.pyloFieldName);
		}

		return map;
    }


	public static MigrationUnit fromMap(final SqlExportRequest job, Map map) {
		// A map without "version" throws NullPointerException on unboxing; any version other than
		// VERSION throws UnsupportedOperationException below.
		final int version =  ((Integer) map.get("version")).intValue();

		final MigrationUnit unit = new MigrationUnit(job);
		if (version == VERSION) {
			Boolean includedInJob = (Boolean) map.get("includedInJob");
			if (includedInJob != null) {
				// A missing flag leaves the constructor default of true.
				unit.includedInJob = includedInJob;
			}
			unit.sourceDatabase = (String) map.get("sourceDatabase");
			unit.sourceCollection = (String) map.get("sourceCollection");
			unit.targetDatabase = (String) map.get("targetDatabase");
			unit.targetFilePath = (String) map.get("targetFilePath");

			Map scm = (Map) map.get("mongoSchemaMapping");
			if (scm != null) {
				unit.mongoSchemaMapping = CollectionMapping.fromMap(scm);
			}
			if (unit.mongoSchemaMapping != null) {

				// start with fresh mapping settings for the job's target SQL format
				SqlFormat targetSqlFormat = job.getTargetSqlFormat();

				// Stored mapping settings are replaced by fresh ones for the job's target SQL
				// format before the mapping is prepared.
				unit.mongoSchemaMapping.getSqlSchema()
						.getConfiguration()
					.setMappingSettings(
						new MappingSettings(targetSqlFormat)
					);
				unit.mongoSchemaMapping.prepare();
			}

			// PYLO
			if (map.containsKey("isIncrementalExecutionEnabled")) {
				unit.incrementalExecutionEnabled = (Boolean) map.get("isIncrementalExecutionEnabled");
			}
			
			String sFld = (String) map.get("pyloFieldName");
			if (sFld != null) {
				unit.pyloFieldName = sFld;
			}

			String sId = (String) map.get("id");
			if (sId != null) {
				// Restoring the saved id keeps registry entries keyed by it valid; without it the
				// unit keeps the random id from its constructor.
				unit.id = UUID.fromString(sId);
			}
		} else {
			throw new UnsupportedOperationException();
		}

		return unit;
	}


	/**
	 * Static factory method. Creates a new export unit with a default target file path.
	 * @param job						a reference to the parent SqlExportRequest
	 * @param sourceDatabase	source MongoDB database
	 * @param sourceCollection	source MongoDB collection
	 * @return	a newly created export unit.
	 */
	public static MigrationUnit create(final SqlExportRequest job, final String sourceDatabase, final String sourceCollection) {
		final MigrationUnit model = new MigrationUnit(job);
		// These setters fire property events, but targetDatabase is assigned directly below
		// without one.
		model.setSourceDatabase(sourceDatabase);
		model.setSourceCollection(sourceCollection);
		// The default script name is built from the database and collection names.
		model.setTargetFilePath(SqlExportRequest.buildSqlFileName(sourceDatabase, sourceCollection));
		model.targetDatabase = job.getDefaultTargetDatabase();
		return model;
    }

	/**
	 * Returns the database name for server exports and the file path otherwise.
	 */
	public String getExportTarget() {
		if (getJob().isExportToServer()) {
			return getTargetDatabase();
		} else {
			return getTargetFilePath();
		}
	}


	public String quoteName(String value) {
		return TextSanitizer.replacePlaceholders(value);
	}

}
