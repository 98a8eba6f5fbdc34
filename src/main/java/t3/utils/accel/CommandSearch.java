package t3.utils.accel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Text search over commands by description and category path.
 */
public class CommandSearch
{
    /**
     * Returns a sub-list of {@code commands} where the description or category list
     * contains {@code text}, ignoring case.
     */
    public static List<ActionIds> filterByText(final List<ActionIds> commands, final String text)
    {
        return commands
                .stream()
                .filter(command -> matchesText(command, text))
                .collect(Collectors.toList());
    }

    /**
     * Searches the description and each category name on the path, so a search for "File" also
     * finds commands in File > Load.
     */
    private static boolean matchesText(final ActionIds command, final String text)
    {
        final List<String> lookup = new ArrayList<>();
        lookup.add(command.getDescription());
        lookup.addAll(command
                              .getCategory()
                              .getPath()
                              .stream()
                              .map(ActionCategory::getDisplayString)
                              .collect(Collectors.toList()));

        return lookup.stream().anyMatch(s -> StringUtils.containsIgnoreCase(s, text));
    }
}
