package t3.utils.usage;

import org.bson.Document;

/**
 * Hears the usage events UsageTracker records: the event and its document of properties (name,
 * values, application version and licence type).
 */
public interface DocumentEventListener {

	void receive(UsageEvent event, Document properties);
}
