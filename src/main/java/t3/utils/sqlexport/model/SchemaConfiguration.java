package t3.utils.sqlexport.model;

import t3.utils.sqlexport.SqlExportConfig;
import t3.utils.sqlexport.schema.MappingSettings;

/**
 * What a mapping's statements are written for: the target flavour with its types
 * (SqlExportConfig) and the identifier limits of the server (MappingSettings).
 */
public class SchemaConfiguration {

    private final SqlExportConfig exportConfig;
    private MappingSettings mappingSettings;

    public SchemaConfiguration(SqlExportConfig exportConfig) {
        this.exportConfig = exportConfig;
        this.mappingSettings = new MappingSettings(exportConfig.getSqlFormat());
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
