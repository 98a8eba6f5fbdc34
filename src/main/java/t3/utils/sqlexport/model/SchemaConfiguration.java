package t3.utils.sqlexport.model;

import java.util.HashMap;
import java.util.Map;

import app.veltavio.SqlFormat;
import t3.utils.sqlexport.SqlExportConfig;
import t3.utils.sqlexport.schema.MappingSettings;

/**
 * What a mapping's statements are written for: the target flavour with its types
 * (SqlExportConfig) and the identifier limits of the server (MappingSettings).
 */
public class SchemaConfiguration {

    private SqlExportConfig exportConfig;
    private MappingSettings mappingSettings;
    private Map<SqlFormat, SqlExportConfig> registries = new HashMap<>();

    public SchemaConfiguration(SqlExportConfig exportConfig) {
        this.exportConfig = exportConfig;
        this.mappingSettings = new MappingSettings(exportConfig.getSqlFormat());
    }

    /**
     * The job's type configurations, one per flavour; the one of the current flavour replaces the
     * configuration in use.
     */
    public void setRegistries(Map registries) {
        this.registries = new HashMap<>(registries);
        setSqlFormat(exportConfig.getSqlFormat());
    }

    /** Switches the statements to another flavour, with the job's type configuration for it. */
    public void setSqlFormat(SqlFormat format) {
        SqlExportConfig registered = registries.get(format);
        this.exportConfig = registered != null ? registered : new SqlExportConfig(format);
        if (mappingSettings.getFormat() != format) {
            this.mappingSettings = new MappingSettings(format);
        }
    }

    public SqlExportConfig getExportConfig() {
        return exportConfig;
    }

    public MappingSettings getMappingSettings() {
        return mappingSettings;
    }

    public void setMappingSettings(MappingSettings mappingSettings) {
        this.mappingSettings = mappingSettings;
    }

    /** Takes the limits read from the target server. */
    public void applySettings(MappingSettings settings) {
        setMappingSettings(settings);
    }
}
