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
