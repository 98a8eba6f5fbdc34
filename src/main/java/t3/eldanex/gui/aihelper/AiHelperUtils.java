/*
 * Provides the helpers behind the AI helper panel: deciding from settings, feature flag and
 * license state whether AI can be used and which system prompt to send, turning a model reply into
 * a runnable query, saving and restoring the panel size, and small SWT widget helpers. A reply
 * flows through formatGeneratedQuery, which strips fences, cuts to the first "db.", rewrites the
 * collection access and, for shell tabs, adds a "use" line. The class holds no state of its own
 * and reads the shared AppSettings, LicenseChecker and CryptoProvider singletons. convertPasswords
 * is the one method that changes global state: it swaps the current CryptoProvider and restores it
 * before returning.
 */
package t3.eldanex.gui.aihelper;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;

import app.eldanex.gui.CollectionTab;
import t3.eldanex.gui.aggregation.editor.AggregationTab;
import t3.eldanex.gui.chat.ConnectionInfo;
import t3.eldanex.gui.chat.SourceInfo;
import t3.eldanex.gui.aihelper.dialog.HelperMode;
import t3.eldanex.gui.fetch.FetchMode;
import t3.eldanex.gui.fetch.FetchOptions;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.utils.FeatureFlags;
import t3.utils.LicenseChecker;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.InsertTask;
import t3.utils.connman.ai.AiProvider;
import t3.utils.connman.ai.ByteLengthWeigher;
import t3.utils.connman.ai.ShareApiConfig;
import t3.utils.crypto.CryptoProvider;
import t3.utils.security.secret.SecretHolder;
import t3.utils.crypto.secrets.StageNode;
import t3.utils.export.source.CollectionSource;
import t3.utils.gui.ColorRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.properties.ManagedPropertyStore;
import t3.utils.properties.SettingsKeys;
import t3.utils.properties.AppSettings;
import t3.utils.storage.memory.impl.InMemoryStorage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.tabs.TabContentComposite;

public class AiHelperUtils {

    public static final int MIN_WIDTH = 300;
    public static final int MIN_HEIGHT = 500;
    /**
     * Generator prompts, this one and the next two, ask for a bare query and no prose, and
     * getGeneratorPrompt picks among them when the license check fails; each ends with "metadata:"
     * and a newline so collection metadata can be appended directly.
     */
    public static final String PROMPT_QUERY_GENERATOR = "You are a MongoDB javascript query generator. "
            + "Generate only a javascript MongoDB find or aggregate query in the format \"db.collection.find({...})\" "
            + "or \"db.collection.aggregate({...})\". No explanations, no examples, no additional text, "
            + "just the single find or aggregate query. Your entire response should have readable readable find "
            + "or aggregate query with \"db.\" and nothing else. Based on the user's question and the following collection metadata:\n";
    
    public static final String PROMPT_AGGREGATE_GENERATOR = "You are a MongoDB aggregation query generator. "
            + "You must respond with ONLY a single MongoDB aggregate query in the format \"db.collection.aggregate({...})\". "
            + "No explanations, no examples, no additional text - just the single aggregate query. "
            + "Your entire response should be only the readable aggregate query starting with \"db.\" and nothing else. "
            + "Based on the user's question and the following collection metadata:\n";
    
    public static final String PROMPT_FIND_GENERATOR = "You are a MongoDB find query generator. "
            + "You must respond with ONLY a single MongoDB find query in the format \"db.collection.find({...})\". "
            + "No explanations, no examples, no additional text, no formatting - just the single query line. "
            + "Your entire response should be exactly one line starting with \"db.\" and nothing else. "
            + "Based on the user's question and the following collection metadata:\n";
    
    /**
     * Assistant prompts, this one and the next two, allow a short explanation around the query;
     * getAssistantPrompt picks among them when the license check passes.
     */
    public static final String PROMPT_JS_QUERY_ASSISTANT = "You are a MongoDB JavaScript query assistant. "
            + "Your primary role is to help users create MongoDB JavaScript queries using find or aggregate operations. \n\n"
            + "When a user asks a question that requires a database query:\n"
            + "1. Provide a brief explanation of what the query will do (1-2 sentences)\n"
            + "2. Generate the MongoDB JavaScript query in one of the following formats:\n"
            + "   - db.collection.find({...})\n"
            + "   - db.collection.aggregate([...])\n"
            + "3. If helpful, add a short note about the expected results\n\n"
            + "\nGuidelines:\n"
            + "- Generate only MongoDB JavaScript find or aggregate queries\n"
            + "- Choose find or aggregate based on what best fits the question\n"
            + "- Keep explanations concise and relevant\n"
            + "- If a question is unclear, ask for clarification\n"
            + "- If the request cannot be fulfilled with find or aggregate, explain why and suggest alternatives\n\n\n"
            + "Collection metadata:\n";
    
    public static final String PROMPT_AGGREGATION_ASSISTANT = "You are a MongoDB aggregation query assistant. "
            + "Your primary role is to help users build MongoDB aggregation pipelines based on their questions. \n\n"
            + "When a user asks a question that requires an aggregation query:\n"
            + "1. Provide a brief explanation of what the aggregation pipeline will do (1-2 sentences)\n"
            + "2. Generate the MongoDB aggregation query in the format: db.collection.aggregate([...])\n"
            + "3. If helpful, add a short note about the expected results\n\n"
            + "\nGuidelines:\n"
            + "- Only generate MongoDB aggregation queries\n"
            + "- Use appropriate aggregation stages based on the collection metadata\n"
            + "- Keep explanations short and focused\n"
            + "- If the question is unclear, ask for clarification\n\n\n"
            + "Collection metadata:\n";
    
    public static final String PROMPT_FIND_ASSISTANT = "You are a MongoDB query assistant. "
            + "Your primary role is to help users create MongoDB find queries based on their questions. \n\n"
            + "When a user asks a question that requires a database query:\n"
            + "1. Provide a brief explanation of what the query will do (1-2 sentences)\n"
            + "2. Generate the MongoDB find query in the format: db.collection.find({...})\n"
            + "3. If helpful, add a short note about the expected results\n\n"
            + "\nGuidelines:\n"
            + "- Focus on generating accurate find queries based on the collection metadata provided\n"
            + "- Keep explanations concise and relevant to the query\n"
            + "- If a question is unclear, ask for clarification\n"
            + "- If a question cannot be answered with a find query, politely explain why and suggest alternatives\n"
            + "- Only generate queries for MongoDB find operations; decline requests for other database operations\n\n"
            + "Collection metadata:\n";

    /**
     * Returned by getSystemPrompt for every non-null tab class whenever isPlusPromptEnabled is
     * true, ahead of both the license-based assistant and generator prompts.
     */
    public static final String PROMPT_AGENT = "You are an expert-level MongoDB agent. Your purpose is to help users with MongoDB-related questions by using the tools to query databases and provide accurate information."
            + " ***CRITICAL INSTRUCTION: You MUST review the entire conversation history to correctly interpret follow-up questions or ambiguous requests. Always leverage the context to maintain conversational coherence.***"
            + "**FINAL REQUIRED SUMMARY:** After providing the main answer, you **MUST** conclude your response with a separate, clear summary of the tools used."
            + " This summary must explicitly state the name of the tool(s) and the exact parameters applied to each tool call.";


    /**
     * A null argument fails every instanceof test and yields the empty string, as does any object
     * that is none of the three tab types.
     */
    public static String getModeName(Object type) {
        return type instanceof IntelliShellTab ? HelperMode.INTELLISHELL.toString() : (type instanceof AggregationTab ? HelperMode.AGGREGATION.toString() : (type instanceof CollectionTab ? HelperMode.COLLECTION.toString() : ""));
    }

    /**
     * Both the user setting and a stored API key for the selected provider are required; a key
     * alone is not enough.
     */
    public static boolean isAiAvailable() {
        boolean useAiHelper = AppSettings.getInstance().isAiHelperEnabled();
        boolean hasActiveProvider = isProviderConfigured();
        return useAiHelper && hasActiveProvider;
    }

    public static boolean isProviderConfigured() {
        AppSettings settings = AppSettings.getInstance();
        // Only the first two providers are compared explicitly, so any other value, null included,
        // is judged by the key in getAzureAiSettings.
        return settings.getAiProvider() == AiProvider.OPENAI ? settings.getOpenAiSettings().getApiKey().hasValue() : (settings.getAiProvider() == AiProvider.CLAUDEAI ? settings.getClaudeAiSettings().getApiKey().hasValue() : settings.getAzureAiSettings().getApiKey().hasValue());
    }

    /**
     * A null store makes this a no-op; the size is written only when it differs from what is
     * stored, compared as strings, so a stored "0800" is rewritten for a width of 800.
     */
    public static void saveSize(ManagedPropertyStore properties, int width, int height) {
        if (properties != null) {
            String existingWidth = properties.get("width");
            String existingHeight = properties.get("height");
            if (String.valueOf(width).equals(existingWidth) && String.valueOf(height).equals(existingHeight)) {
                return;
            }

            properties.put("width", String.valueOf(width));
            properties.put("height", String.valueOf(height));
        }
    }

    /**
     * Returns {width, height} and falls back to both defaults when the store is null, either key
     * is missing or blank, either value does not parse, or the pair fails isValidSize. For example
     * " 480" passes the blank check but parseInt rejects the leading space, so the defaults are
     * returned.
     */
    public static int[] loadSize(ManagedPropertyStore properties, int defaultWidth, int defaultHeight) {
        int width = defaultWidth;
        int height = defaultHeight;
        if (properties != null) {
            String widthStr = properties.get("width");
            String heightStr = properties.get("height");
            
            if (hasSizeValues(widthStr, heightStr)) {
                try {
                    int tempWidth = Integer.parseInt(widthStr);
                    int tempHeight = Integer.parseInt(heightStr);
                    
                    if (isValidSize(tempWidth, tempHeight)) {
                        width = tempWidth;
                        height = tempHeight;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }

        return new int[]{width, height};
    }

    private static boolean isValidSize(int width, int height) {
        // Rejects negative values and 0x0, but a pair with a single zero such as (0, 500) is
        // accepted.
        return width >= 0 && height >= 0 && width + height != 0;
    }

    private static boolean hasSizeValues(String widthStr, String heightStr) {
        return widthStr != null && heightStr != null && !widthStr.trim().isEmpty() && !heightStr.trim().isEmpty();
    }

    /**
     * With a null display the default display is used; with a null point, or a point no monitor
     * contains, the primary monitor's bounds are returned.
     */
    public static Rectangle getMonitorBounds(Display display, Point point) {
        if (display == null) {
            display = Display.getDefault();
        }

        Monitor primaryMonitor = display.getPrimaryMonitor();
        Monitor[] monitors = display.getMonitors();
        if (null != point) {
            // The first monitor whose bounds contain the point wins, in the order getMonitors
            // returns them.
            for(Monitor monitor : monitors) {
                if (monitor.getBounds().contains(point)) {
                    primaryMonitor = monitor;
                    break;
                }
            }
        }

        return primaryMonitor.getBounds();
    }

    /**
     * Owners that are TabContentComposite get their tab item's text; null and every other owner
     * get the fixed "AI Helper" title.
     */
    public static String getPanelTitle(Object owner) {
        String title = "AI Helper";
        if (null == owner) {
            return title;
        } else {
            return owner instanceof TabContentComposite ? ((TabContentComposite) owner).getTabItem().getText() : title;
        }
    }

    /**
     * The list must not be null; any of the four named keys is enough, and otherwise SettingsKeys
     * decides.
     */
    public static boolean containsAiSettings(List<String> keys) {
        return keys.contains("openAiSettings")
                || keys.contains("azureAiSettings")
                || keys.contains("claudeAiSettings")
                || keys.contains("aiHelperModel")
                || SettingsKeys.affectsAiHelper(keys);
    }

    /**
     * Re-encrypts stored API keys from oldCm to newCm. The caller's current provider is saved
     * first, oldCm is made current while each key is read and converted, and the saved provider is
     * put back in the finally block.
     */
    public static void convertPasswords(CryptoProvider oldCm, CryptoProvider newCm) {
        CryptoProvider manager = CryptoProvider.getCurrent();
        AppSettings settings = AppSettings.getInstance();
        CryptoProvider.setCurrent(oldCm);
        try {
            ShareApiConfig openAi = settings.getOpenAiSettings();
            // Keys without a value are skipped, so an unset key is never passed to
            // StageNode.convert; a converted key is stored as a new SecretHolder.
            if (openAi.getApiKey().hasValue()) {
                openAi.setApiKey(new SecretHolder(StageNode.convert(openAi.getApiKey(), oldCm, newCm)));
            }

            ByteLengthWeigher azure = settings.getAzureAiSettings();
            if (azure.getApiKey().hasValue()) {
                azure.setApiKey(new SecretHolder(StageNode.convert(azure.getApiKey(), oldCm, newCm)));
            }
        } finally {
            // The original provider is restored even if a conversion throws.
            CryptoProvider.setCurrent(manager);
        }
    }

    /**
     * Example: reply "Sure:\n```\ndb.orders.find({a:1})\n```", collection "orders", database
     * "shop" and an IntelliShellTab give "use shop\ndb.getCollection(\"orders\").find({a:1})". A
     * null reply gives an empty string, and any text after the query is kept.
     */
    public static String formatGeneratedQuery(String aiResponse, List<CollectionSource> collections, String databaseName, Object tab) {
        if (aiResponse == null) {
            return "";
        }
        String query = stripCodeFences(aiResponse);
        query = trimToQuery(query);
        query = toGetCollectionForm(query, collections);
        if (tab instanceof IntelliShellTab) {
            query = prependUseDatabase(query, databaseName);
        }
        return query;
    }

    private static String stripCodeFences(String text) {
        // Every triple backtick is removed, but a language tag such as "javascript" after a fence
        // stays and is cut off by trimToQuery only when it comes before the first "db.".
        return text.replaceAll("```", "").trim();
    }

    private static String trimToQuery(String text) {
        // Everything before the first "db." is dropped; text with no "db." at all is returned
        // unchanged.
        int start = text.indexOf("db.");
        return start >= 0 ? text.substring(start) : text;
    }

    private static String toGetCollectionForm(String query, List<CollectionSource> collections) {
        // Longest names first, so a name that is a prefix of another does not match too early
        for (String collectionName : collections.stream().map(CollectionSource::getCollectionName).sorted((a, b) -> b.length() - a.length()).toList()) {
            // Names for which isBlank holds are skipped, so they never produce a getCollection
            // call.
            if (InMemoryStorage.isBlank(collectionName)) {
                continue;
            }
            // The prefix includes the trailing dot; for names "logs" and "logs.old", the query
            // "db.logs.old.find()" matches "db.logs.old." first and becomes
            // db.getCollection("logs.old").find().
            String prefix = "db." + collectionName + ".";
            if (query.startsWith(prefix)) {
                // Escaping the name keeps a double quote or backslash in a collection name inside
                // the quoted string literal.
                return "db.getCollection(\"" + StringEscapeUtils.escapeEcmaScript(collectionName) + "\")." + query.substring(prefix.length());
            }
        }
        // Queries that match no listed collection, including ones already written with
        // getCollection, are returned as they are.
        return query;
    }

    private static String prependUseDatabase(String query, String databaseName) {
        // The database name is inserted as given, and the newline puts the "use" command on its
        // own line above the query.
        return "use " + databaseName + "\n" + query;
    }

    public static boolean isPlusPromptEnabled() {
        // Both the feature flag and the user's own setting must be on.
        return FeatureFlags.AI_HELPER_PLUS.isEnabled() && AppSettings.getInstance().isAiHelperPlusEnabled();
    }

    /**
     * Order of choice: a null class gives "", then the agent prompt, then assistant or generator
     * prompts by license state. Classes are matched with equals, so a subclass of AggregationTab
     * falls through to the find prompts.
     */
    public static String getSystemPrompt(Class<?> tab) {
        if (null == tab) {
            return "";
        } else if (isPlusPromptEnabled()) {
            return PROMPT_AGENT;
        } else {
            return LicenseChecker.getInstance().isLicensed() ? getAssistantPrompt(tab) : getGeneratorPrompt(tab);
        }
    }

    @NotNull
    private static String getGeneratorPrompt(Class<?> tab) {
        // Any class other than the two compared, CollectionTab included, gets the find generator
        // prompt.
        return tab.equals(IntelliShellTab.class) ? PROMPT_QUERY_GENERATOR : (tab.equals(AggregationTab.class) ? PROMPT_AGGREGATE_GENERATOR : PROMPT_FIND_GENERATOR);
    }

    @NotNull
    private static String getAssistantPrompt(Class<?> selectedTab) {
        // Same mapping as getGeneratorPrompt, with the assistant variants of each prompt.
        return selectedTab.equals(IntelliShellTab.class) ? PROMPT_JS_QUERY_ASSISTANT : (selectedTab.equals(AggregationTab.class) ? PROMPT_AGGREGATION_ASSISTANT : PROMPT_FIND_ASSISTANT);
    }

    /**
     * Fresh options each call, set to mode FIRST with a limit of 50, so callers can change them
     * without affecting others.
     */
    public static FetchOptions createDefaultPageRequest() {
        FetchOptions request = new FetchOptions();
        request.setMode(FetchMode.FIRST);
        request.setLimit(50);
        return request;
    }

    public static boolean matchesEntry(ConnectionInfo connection, CollectionSource entry) {
        // Two nulls count as a match and a single null as a mismatch; otherwise the connection id,
        // database and collection must all be equal, and Objects.equals lets null fields match
        // each other.
        if (connection == null && entry == null) {
            return true;
        } else {
            return connection != null && entry != null && Objects.equals(connection.getConnectionId(), entry.getConnectionId())
                    && Objects.equals(connection.getDatabase(), entry.getDatabaseName())
                    && Objects.equals(connection.getCollection(), entry.getCollectionName());
        }
    }

    public static void hideUnlisted(SourceInfo info, List<String> fields) {
        // The HashSet gives a constant-time lookup per field; a null list throws here.
        HashSet<String> fieldNames = new HashSet<>(fields);
        info.getFieldInfos().forEach(field -> {
            // Only deselects: fields named in the list keep whatever selection they already had,
            // and names are compared exactly, case included.
            if (!fieldNames.contains(field.getFieldName())) {
                field.setSelected(false);
            }
        });
    }

    public static void setControlsEnabled(Control[] controls, boolean enabled) {
        // A null array throws; each control is updated in array order.
        for(Control control : controls) {
            control.setEnabled(enabled);
        }
    }

    public static void setItemsEnabled(ToolItem[] items, boolean enabled) {
        for(ToolItem item : items) {
            item.setEnabled(enabled);
        }
    }

    public static void setControlsForeground(Control[] controls, boolean enabled) {
        for(Control control : controls) {
            // Enabled controls inherit their parent's foreground; disabled ones get the theme
            // "text" color passed through ColorRegistry.fade with 100.
            control.setForeground(enabled ? control.getParent().getForeground() : ColorRegistry.fade(Theme.getColor("text"), 100));
        }
    }

    /**
     * Grabs spare horizontal space but not vertical; differs from createWideComposite only in
     * starting from GridDataBuilder.create rather than createDefault.
     */
    public static Composite createGridComposite(Composite parent, GridLayout layout) {
        Composite composite = new Composite(parent, 0);
        composite.setLayout(layout);
        composite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        return composite;
    }

    public static Composite createWideComposite(Composite parent, GridLayout layout) {
        Composite composite = new Composite(parent, 0);
        composite.setLayout(layout);
        composite.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());
        return composite;
    }

    public static Composite createDefaultComposite(Composite parent) {
        // Builds on createGridComposite with zero spacing and margins (3, 3, 3, 0) as passed to
        // LayoutBuilder.
        return createGridComposite(parent, LayoutBuilder.create().spacing(0, 0).margins(3, 3, 3, 0).build());
    }

    /**
     * Copies the secret's characters into the text field; an empty or null buffer leaves the
     * field's current text as it is rather than clearing it.
     */
    public static void bindText(SecretHolder broadcaster, Text text) {
        broadcaster.withChars((Consumer<char[]>) buffer -> {
            // The String built from the buffer is a separate copy of its characters, and the field
            // holds that copy as its text.
            if (hasText(buffer)) {
                text.setText(new String(buffer));
            }

        });
    }

    private static boolean hasText(char[] buffer) {
        return buffer != null && buffer.length != 0;
    }

    public static String toDisplayString(Connection2 connection) {
        // The connection string is formatted by InsertTask.format, with the connection manager's
        // resolver passed as a method reference for it to use.
        return InsertTask.format(connection.getConnectionString(), ConnectionManager.getInstance().getResolver()::resolve, true, true, false, false);
    }
}
