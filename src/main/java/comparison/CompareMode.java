package comparison;

import com.mongodb.client.MongoClient;

import java.util.List;

import app.evnorio.ComparisonConfig;
import app.evnorio.ComparisonSettings;

public interface CompareMode {
    ComparisonSettings execute(ComparisonConfig config,  MongoClient source, MongoClient target);
    List getListeners();
    void addListener(ComparisonListener listener);
    void removeListener(ComparisonListener listener);
    /**
     * Stops a running comparison; isActive tells whether one is still in progress.
     */
    void cancel();
    void close();
    boolean isActive();
}
