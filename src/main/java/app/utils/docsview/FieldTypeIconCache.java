/*
 * Maps document field types to icon images through two lookup tables that the constructor fills
 * once: field type to IconKey, and IconKey to resource path. A lookup goes from type to key to
 * path, and then the path is loaded as an SWT image, a JavaFX image or an AWT BufferedImage,
 * depending on which method is called. Most paths join the theme manager's icon base path with a
 * folder that the subclass supplies. The three collection icons take their paths from IconRegistry
 * instead. Some field types share a key, such as OBJECT and DOCUMENT, or MIXED and MULTIPLE.
 */
package app.utils.docsview;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import app.utils.document.FieldType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.ImageHelper;
import t3.utils.gui.theming.ThemeManager;

/**
 * getThemeFolder is the only abstract member; every lookup and load is done in this class.
 */
public abstract class FieldTypeIconCache
{
    /**
     * Resource path for each icon key; a key that is absent here makes loadIcon return null.
     */
    private final Map<IconKey, String> pathByIcon = new HashMap<>();
    /**
     * Icon key for each field type; a type with no entry gives null from iconFor and an empty
     * result from the find methods.
     */
    private final Map<FieldType, IconKey> iconByType = new HashMap<>();

    public FieldTypeIconCache()
    {
        // getThemeFolder is called from here, inside the superclass constructor, before any
        // subclass field initializer or constructor body has run, so an override must not depend
        // on subclass instance state.
        putColorIconPaths();
        putIconMappings();
    }

    private void putIconMappings()
    {
        iconByType.put(FieldType.OBJECT, IconKey.iconObject);
        iconByType.put(FieldType.DOCUMENT, IconKey.iconObject);
        iconByType.put(FieldType.UNKNOWN, IconKey.iconOther);
        iconByType.put(FieldType.ARRAY, IconKey.iconArray);
        iconByType.put(FieldType.BINARY, IconKey.iconBinary);
        iconByType.put(FieldType.BOOLEAN, IconKey.iconBool);
        iconByType.put(FieldType.CODE, IconKey.iconCode);
        iconByType.put(FieldType.CODE_WITH_SCOPE, IconKey.iconCodePlus);
        iconByType.put(FieldType.DATE, IconKey.iconDate);
        iconByType.put(FieldType.OBJECT_ID, IconKey.iconId);
        iconByType.put(FieldType.NUMBER, IconKey.iconNumber);
        iconByType.put(FieldType.NUMBER_INT, IconKey.iconInt32);
        iconByType.put(FieldType.NUMBER_LONG, IconKey.iconInt64);
        iconByType.put(FieldType.NUMBER_DECIMAL, IconKey.iconDecimal128);
        iconByType.put(FieldType.DBREF, IconKey.iconDBRef);
        iconByType.put(FieldType.STRING, IconKey.iconString);
        iconByType.put(FieldType.SYMBOL, IconKey.iconSymbol);
        iconByType.put(FieldType.TIMESTAMP, IconKey.iconTimestamp);
        iconByType.put(FieldType.REGEX, IconKey.iconRegex);
        iconByType.put(FieldType.MIN_KEY, IconKey.iconMinKey);
        iconByType.put(FieldType.MAX_KEY, IconKey.iconMaxKey);
        iconByType.put(FieldType.MIXED, IconKey.multipleTypes);
        iconByType.put(FieldType.NULL, IconKey.iconNull);
        iconByType.put(FieldType.MULTIPLE, IconKey.multipleTypes);
        iconByType.put(FieldType.COLLECTION, IconKey.Collection);
        iconByType.put(FieldType.TIMESERIES_COLLECTION, IconKey.CollectionTimeSeries);
        iconByType.put(FieldType.CLUSTERED_COLLECTION, IconKey.CollectionClustered);
    }

    private void putColorIconPaths()
    {
        // The base path, the folder and the file name are joined with no separator added, so any
        // slash has to come from the base path or the folder string; each path is fixed once it is
        // stored.
        String p = ThemeManager.DarkModeCheck.getIconBasePath();
        pathByIcon.put(IconKey.iconObject, p + getThemeFolder() + "Type-object-color.png");
        pathByIcon.put(IconKey.iconOther, p + getThemeFolder() + "Type-other-color.png");
        pathByIcon.put(IconKey.iconArray, p + getThemeFolder() + "Type-array-color.png");
        pathByIcon.put(IconKey.iconBinary, p + getThemeFolder() + "Type-binary-color.png");
        pathByIcon.put(IconKey.iconBool, p + getThemeFolder() + "Type-boolean-color.png");
        pathByIcon.put(IconKey.iconCode, p + getThemeFolder() + "Type-code-color.png");
        pathByIcon.put(IconKey.iconCodePlus, p + getThemeFolder() + "Type-code-plus-color.png");
        pathByIcon.put(IconKey.iconDate, p + getThemeFolder() + "Type-date-color.png");
        pathByIcon.put(IconKey.iconId, p + getThemeFolder() + "Type-id-color.png");
        pathByIcon.put(IconKey.iconNumber, p + getThemeFolder() + "Type-number-color.png");
        pathByIcon.put(IconKey.iconInt32, p + getThemeFolder() + "Type-int32-color.png");
        pathByIcon.put(IconKey.iconInt64, p + getThemeFolder() + "Type-int64-color.png");
        pathByIcon.put(IconKey.iconDecimal128, p + getThemeFolder() + "Type-decimal128-color.png");
        pathByIcon.put(IconKey.iconDBRef, p + getThemeFolder() + "Type-ref-color.png");
        pathByIcon.put(IconKey.iconString, p + getThemeFolder() + "Type-string-color.png");
        pathByIcon.put(IconKey.iconSymbol, p + getThemeFolder() + "Type-symbol-color.png");
        pathByIcon.put(IconKey.iconTimestamp, p + getThemeFolder() + "Type-timestamp-color.png");
        pathByIcon.put(IconKey.iconRegex, p + getThemeFolder() + "Type-regex-color.png");
        pathByIcon.put(IconKey.iconMinKey, p + getThemeFolder() + "Type-minkey-color.png");
        pathByIcon.put(IconKey.iconMaxKey, p + getThemeFolder() + "Type-maxkey-color.png");
        pathByIcon.put(IconKey.iconNull, p + getThemeFolder() + "Type-null-color.png");
        pathByIcon.put(IconKey.multipleTypes, p + getThemeFolder() + "Type-multiple-color.png");
        // Collection icons leave out the theme folder and take whatever path IconRegistry returns;
        // if that is null, loadIcon returns null for the key.
        pathByIcon.put(IconKey.Collection, IconRegistry.getIconPath(
                IconKey.Collection));
        pathByIcon.put(IconKey.CollectionTimeSeries, IconRegistry.getIconPath(
                IconKey.CollectionTimeSeries));
        pathByIcon.put(IconKey.CollectionClustered, IconRegistry.getIconPath(
                IconKey.CollectionClustered));
    }

    /**
     * Folder part placed between the base path and each type icon's file name; it is called once
     * per type icon while the constructor runs.
     */
    protected abstract String getThemeFolder();

    public Image iconFor(FieldType type)
    {
        // An unmapped type returns null; a mapped type is loaded with shared loading on. For
        // example, DOCUMENT maps to iconObject, so it gets the same image path as OBJECT.
        if(iconByType.containsKey(type))
        {
            return loadIcon(iconByType.get(type));
        }

        return null;
    }

    public Image loadIcon(IconKey icon, boolean sharedLoad)
    {
        String path = pathByIcon.get(icon);
        // A null path covers both a key that is not stored and a key stored with a null path.
        if(path == null)
        {
            return null;
        }

        // sharedLoad goes straight to ImageHelper; this class keeps no loaded images of its own.
        return ImageHelper.loadImage(path, sharedLoad);
    }

    public Image loadIcon(IconKey icon)
    {
        // Defaults to a shared load.
        return loadIcon(icon, true);
    }

    public Optional<String> findIconPath(FieldType type)
    {
        // Empty when the type has no key or its key has no path; otherwise the result is the path
        // string, not a loaded image.
        IconKey icon = iconByType.get(type);
        if(icon == null)
        {
            return Optional.empty();
        }
        return Optional.ofNullable(pathByIcon.get(icon));
    }

    public Optional<javafx.scene.image.Image> findFxIcon(FieldType type)
    {
        // The image is loaded only when a path exists.
        return findIconPath(type).map(FieldTypeIconCache::loadFxImage);
    }

    public static javafx.scene.image.Image loadFxImage(String path)
    {
        return ImageHelper.loadFxImage(path);
    }

    public Optional<BufferedImage> findAwtIcon(FieldType type)
    {
        // Optional.map turns a null image from ImageIO.read into an empty result, but a missing
        // resource throws from loadBufferedImage instead of giving empty.
        return findIconPath(type).map(FieldTypeIconCache::loadBufferedImage);
    }

    public static BufferedImage loadBufferedImage(String path)
    {
        // The class loader resolves the path, so it is a classpath resource name and not a file
        // system path; try-with-resources closes the stream.
        try (InputStream is = FieldTypeIconCache.class.getClassLoader().getResourceAsStream(path))
        {
            if(is == null)
            {
                // A missing resource becomes an IOException so that it goes through the same
                // log-and-rethrow path below.
                throw new IOException();
            }
            // ImageIO.read returns null when no installed reader recognizes the data.
            return ImageIO.read(is);
        }
        catch(IOException e)
        {
            Logger.error(e, "Could not load image at resource path '" + path + "'.");
            // The error is logged and then rethrown unchecked, so callers see a RuntimeException
            // when a resource is missing or cannot be read.
            throw new RuntimeException("Could not load image at resource path '" + path + "'.", e);
        }
    }
}
