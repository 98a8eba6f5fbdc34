package dbtool.utils.export;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.BinaryTypeNames;
import app.utils.connman.ClientSettings;
import app.utils.connman.Connection2;

/**
 * Provides names for export UIs.
 */
public interface ExportNameProvider {
    
    /**
     * Returns the simple name (single line).
     */
    default String getName() {
        // Null by default, so implementations should override this before getStyledName is used.
        return null;
    }
    
    /**
     * Returns the styled simple name (single line).
     */
    default StyledString getStyledName() {
        // Wraps whatever getName returns, so with the default implementation it receives a null
        // name.
        return new StyledString(getName());
    }
    
    /**
     * Returns the window title for this object.
     */
    /** The text a list shows for the item; its name unless an implementation says otherwise. */
    default String getLabel() {
        return getName();
    }

    default String getTitle() {
        return null;
    }
    
    /**
     * Returns the name of the database.
     */
    default String getDatabaseName() {
        return null;
    }
    
    /**
     * Returns the name of the collection.
     * It may be null.
     */
    default String getCollectionName() {
        return null;
    }
    
    /**
     * Returns a short description of the database.
     */
    default String getDatabaseDescription() {
        return null;
    }
    
    /**
     * Returns a short description of the collection.
     */
    default String getCollectionDescription() {
        return null;
    }
    
    /**
     * Returns the database name for the given connection.
     */
    default String getDatabaseNameFor(Connection2 connection) {
        // Name resolution is left to Connection2, which receives this provider's raw database
        // name.
        return Connection2.databaseNameFor(connection, getDatabaseName());
    }
    
    /**
     * Returns the collection name for the given connection.
     */
    default String getCollectionNameFor(Connection2 connection) {
        // The collection name is resolved in the context of the database name, so both are passed
        // in.
        return Connection2.collectionNameFor(connection, getDatabaseName(), getCollectionName());
    }   
    
    /**
     * Returns the database name for the given settings.
     */
    default String getDatabaseNameForSettings(ClientSettings settings) {
        // Same lookup as getDatabaseNameFor, but against stored client settings instead of a live
        // connection.
        return ClientSettings.databaseNameFor(settings, getDatabaseName());
    }
    
    /**
     * Returns the collection name for the given settings.
     */
    default String getCollectionNameForSettings(ClientSettings settings) {
        return ClientSettings.collectionNameFor(settings, getDatabaseName(), getCollectionName());
    }

    /**
     * Returns an optional suffix string for the name.
     * Can be null.
     */
    default String getSuffix() {
        return null;
    }
    
    /**
     * Returns true if hidden.
     */
    default boolean isHidden() {
        return false;
    }
    
    /**
     * Returns Database name and short description as a StyledString.
     */
    default StyledString getStyledDatabaseName() {
        // Combines the name with the optional description; both default to null unless overridden.
        return BinaryTypeNames.toStyledString(getDatabaseName(), getDatabaseDescription());
    }
    
    /**
     * Returns Collection name and short description as a StyledString.
     */
    default StyledString getStyledCollectionName() {
        return BinaryTypeNames.toStyledString(getCollectionName(), getCollectionDescription());
    }   
}
