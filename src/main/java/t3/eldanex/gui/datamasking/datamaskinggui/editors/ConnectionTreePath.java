/*
 * Identifies a masking target as a connection id plus an optional collection and field name, and
 * renders it for display. Instances are immutable and are created only through of. Both builders
 * resolve the id through the application-wide connection manager and stop at the first missing
 * level, so a path shows just the connection, the connection and collection, or all three. equals
 * and hashCode cover all three parts, so paths work as map keys.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editors;

import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.eldanex.gui.AppWindow;
import app.utils.connman.ClientSettings;
import app.utils.connman.Connection3;

/**
 * Path to a connection, collection and field.
 */
public class ConnectionTreePath
{
    private final UUID connectionId;

    private final String collectionName;

    private final String fieldName;

    public static ConnectionTreePath of(final UUID connectionId, final String collectionName, final String fieldName)
    {
        return new ConnectionTreePath(connectionId, collectionName, fieldName);
    }

    private ConnectionTreePath(final UUID connectionId, final String collectionName, final String fieldName)
    {
        this.connectionId = connectionId;
        this.collectionName = collectionName;
        this.fieldName = fieldName;
    }

    public UUID getConnectionId()
    {
        return connectionId;
    }

    public String getCollectionName()
    {
        return collectionName;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    /**
     * Build the path as a string.
     *
     * @return The path, or an empty string if the connection is unknown.
     */
    public String buildPathText()
    {
        var builder = new StringBuilder();
        var connection = (Connection3) AppWindow.getInstance().getConnectionApp().getConnectionManager().get(this.connectionId);

        if (connection != null)
        {
            builder.append(connection.getDisplayName());

            String separator = " > ";

            // Levels are appended in order and the first null ends the path, so a field name with
            // a null collection is never shown; for example connection "Prod", collection "users"
            // and field "email" give "Prod > users > email".
            if (this.collectionName == null)
                return builder.toString();

            builder.append(separator).append(this.collectionName);
            if (this.fieldName == null)
                return builder.toString();

            builder.append(separator).append(this.fieldName);
            return builder.toString();
        }

        return "";
    }


    /**
     * Build the path as a styled string.
     *
     * @return The path, or an empty styled string if the connection is unknown.
     */
    public StyledString buildPathStyled()
    {
        StyledString styled = new StyledString();
        var connection = 
                (Connection3) AppWindow.getInstance().getConnectionApp().getConnectionManager().get(this.connectionId);

        if (connection != null)
        {
            styled.append(connection.getDisplayName());

            String separator = " > ";

            if (this.collectionName == null)
                return styled;

            // Unlike buildPathText, collection and field are shown through the labels
            // ClientSettings returns for this connection instead of the raw names.
            styled.append(separator).append(ClientSettings.getCollectionLabel(connection, this.collectionName));
            if (this.fieldName == null)
                return styled;

            styled.append(separator).append(ClientSettings.getFieldLabel(connection, this.collectionName, this.fieldName));
            return styled;
        }

        return new StyledString("");
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (!(obj instanceof ConnectionTreePath))
            return false;

        var other = (ConnectionTreePath)obj;
        // connectionId is compared with equals and so must be non-null on this instance; the names
        // use Objects.equals, so two null names match.
        return this.connectionId.equals(other.connectionId)
            && Objects.equals(this.collectionName, other.collectionName)
            && Objects.equals(this.fieldName, other.fieldName);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three parts equals compares, so equal paths always have equal hashes.
        return Objects.hash(this.connectionId, this.collectionName, this.fieldName);
    }
}
