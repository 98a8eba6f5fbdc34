/*
 * Contract for one comparison run between two database clients: execute takes a config and returns
 * ComparisonSettings, listeners can be attached, and cancel, close and isActive control the run's
 * lifetime.
 */
package comparison;

import app.utils.connman.DatabaseClient;

import java.util.List;

import app.evnorio.ComparisonConfig;
import app.evnorio.ComparisonSettings;

public interface CompareMode {
    ComparisonSettings execute(ComparisonConfig config, DatabaseClient source, DatabaseClient target);
    List getListeners();
    void addListener(ComparisonListener listener);
    void removeListener(ComparisonListener listener);
    void cancel();
    void close();
    boolean isActive();
}
