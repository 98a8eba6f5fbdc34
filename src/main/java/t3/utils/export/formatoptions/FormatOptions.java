package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import db.tools.MongoToolOption;
import t3.utils.CommandOption;

/**
 * The command line options of one mongodump or mongorestore run, in the order they are passed.
 * Saved with a BSON unit as a list of name/value pairs.
 */
public class FormatOptions {

    private final List<CommandOption> options = new ArrayList<>();

    public FormatOptions() {
    }

    /** Starts with the given options; null for none. */
    public FormatOptions(Collection<? extends CommandOption> options) {
        if (options != null) {
            this.options.addAll(options);
        }
    }

    public void add(CommandOption option) {
        options.add(option);
    }

    public List<CommandOption> getOptions() {
        return options;
    }

    private String valueOf(MongoToolOption option) {
        for (CommandOption o : options) {
            if (option.getFlag().equals(o.getName())) {
                return o.getValue();
            }
        }
        return null;
    }

    private boolean has(MongoToolOption option) {
        return options.stream().anyMatch(o -> option.getFlag().equals(o.getName()));
    }

    /** The namespaces the restore is limited to ("db.coll", "db.*"), null for all. */
    public String getNamespace() {
        return valueOf(MongoToolOption.NS_INCLUDE);
    }

    /** Whether the tool reads or writes one archive file instead of a folder. */
    public boolean isArchive() {
        return has(MongoToolOption.ARCHIVE);
    }

    /** Whether the restore stops at the first document it cannot insert. */
    public boolean isStopOnError() {
        return options.stream().anyMatch(o -> "--stopOnError".equals(o.getName()));
    }

    /**
     * The database restored: the --db option, else the database part of the namespace ("db" of
     * "db.coll" or "db.*").
     */
    public String getDatabaseName() {
        String db = valueOf(MongoToolOption.DATABASE);
        if (db != null) {
            return db;
        }
        String ns = getNamespace();
        if (ns == null) {
            return null;
        }
        int dot = ns.indexOf('.');
        return dot < 0 ? ns : ns.substring(0, dot);
    }

    /**
     * The one collection restored: the --collection option, else the collection part of the
     * namespace; null when the whole database is restored ("db.*" or no collection named).
     */
    public String getCollectionName() {
        String coll = valueOf(MongoToolOption.COLLECTION);
        if (coll != null) {
            return coll;
        }
        String ns = getNamespace();
        if (ns == null || ns.indexOf('.') < 0) {
            return null;
        }
        String name = ns.substring(ns.indexOf('.') + 1);
        return "*".equals(name) ? null : name;
    }

    /**
     * Whether the restore reads a whole database's dump (all its collections' files) rather than
     * one collection: its progress then belongs to the database, not to one collection.
     */
    public boolean hasBom() {
        return getDatabaseName() != null && getCollectionName() == null;
    }

    /**
     * Whether one .bson file is restored: mongorestore needs --collection to be told which
     * collection a single file fills.
     */
    public boolean isSingleFile() {
        return has(MongoToolOption.COLLECTION);
    }

    public Map toMap() {
        List<Map> list = new ArrayList<>();
        for (CommandOption o : options) {
            Map entry = new HashMap();
            entry.put("name", o.getName());
            entry.put("value", o.getValue());
            list.add(entry);
        }
        Map map = new HashMap();
        map.put("options", list);
        return map;
    }

    public static FormatOptions fromMap(Map map) {
        FormatOptions result = new FormatOptions();
        if (map != null && map.get("options") != null) {
            for (Map entry : (List<Map>) map.get("options")) {
                result.add(new CommandOption((String) entry.get("name"), (String) entry.get("value")));
            }
        }
        return result;
    }
}
