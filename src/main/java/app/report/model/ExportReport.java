package app.report.model;

/**
 * Concrete type that export reports are saved and loaded as.
 */
public class ExportReport extends ExportBase {
}
