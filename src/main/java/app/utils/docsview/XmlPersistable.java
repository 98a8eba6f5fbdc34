package app.utils.docsview;

/**
 * View state that is kept in the settings as XML.
 */
public interface XmlPersistable {
    String toXml();
}
