package t3.eldanex.mongodb.sql.hints;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.pmw.tinylog.Logger;

import t3.eldanex.mongodb.completion.AutoActivationProcessor;
import t3.eldanex.mongodb.completion.CompletionProposalBase;
import t3.eldanex.mongodb.completion.ResourceType;
import t3.utils.completion.ColumnInfo;
import t3.utils.completion.CompletionKinds;
import t3.utils.completion.CopyFormat;
import t3.utils.script.completion.engine.CompletionContext;
import t3.utils.sql.clauses.SqlClauseSplitter;
import t3.utils.sql.parser.SqlNames;
import app.utils.sql.query.parser.SqlQueryLexer;

/**
 * Completion in the SQL editor: after FROM, JOIN, INTO or UPDATE the collections of the database;
 * after "alias." or "collection." that collection's fields; in the select list and the conditions
 * the fields of the collections the statement reads (else of the current collection), the
 * aggregate functions and the keywords; anywhere else the keywords.
 */
public class HintProvider extends AutoActivationProcessor {

    private static final List<String> KEYWORDS = List.of("SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "IN",
            "LIKE", "BETWEEN", "IS", "NULL", "AS", "DISTINCT", "JOIN", "LEFT JOIN", "INNER JOIN", "ON", "GROUP BY",
            "ORDER BY", "HAVING", "ASC", "DESC", "LIMIT", "OFFSET", "INSERT INTO", "VALUES", "UPDATE", "SET",
            "DELETE FROM", "TRUE", "FALSE");

    private static final List<String> FUNCTIONS = List.of("COUNT", "SUM", "AVG", "MIN", "MAX");

    /** Keywords after which a collection name comes. */
    private static final Set<String> BEFORE_COLLECTION = Set.of("FROM", "JOIN", "INTO", "UPDATE");

    /** Keywords after which field names come. */
    private static final Set<String> BEFORE_FIELD = Set.of("SELECT", "WHERE", "AND", "OR", "NOT", "ON", "BY",
            "HAVING", "SET", "DISTINCT");

    private static final Pattern WORD = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");

    /** "FROM users u", "JOIN orders AS o": a collection read by the statement and its alias. */
    private static final Pattern SOURCE = Pattern.compile(
            "(?i)\\b(?:FROM|JOIN)\\s+([`\\[]?)([A-Za-z0-9_$.\\-]+)[`\\]]?(?:\\s+(?:AS\\s+)?([A-Za-z_][A-Za-z0-9_]*))?");

    private final HintDataSource source;

    private final Proposals proposals = new Proposals();

    public HintProvider(HintDataSource source, boolean autoActivate) {
        super(autoActivate, () -> 0);
        this.source = source;
    }

    /** Whether typing opens the hints by themselves (else Ctrl+Space does). */
    public void setAutoActivation(boolean autoActivate) {
        setAutoActivate(autoActivate);
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        try {
            ColumnInfo info = complete(viewer.getDocument().get(), offset);
            List<ResourceType> list = new ArrayList<>(proposals.build(new CompletionContext(info)));
            list.sort(Proposals.order());
            return list.toArray(new ICompletionProposal[0]);
        } catch (RuntimeException e) {
            // The content assistant must never see an exception.
            Logger.error(e, "Failed to compute SQL hints");
            return new ICompletionProposal[0];
        }
    }

    /** The names that fit at the offset of the SQL text, with the word typed so far. */
    public ColumnInfo complete(String text, int offset) {
        int start = offset;
        while (start > 0 && isWordChar(text.charAt(start - 1))) {
            start--;
        }
        int end = offset;
        while (end < text.length() && isWordChar(text.charAt(end))) {
            end++;
        }
        String prefix = text.substring(start, offset);
        String word = text.substring(start, end);
        List<CopyFormat> items = new ArrayList<>();

        if (start > 0 && text.charAt(start - 1) == '.') {
            int qualifierEnd = start - 1;
            int qualifierStart = qualifierEnd;
            while (qualifierStart > 0 && isWordChar(text.charAt(qualifierStart - 1))) {
                qualifierStart--;
            }
            String qualifier = text.substring(qualifierStart, qualifierEnd);
            items.addAll(fields(List.of(collectionOf(text, qualifier))));
            return new ColumnInfo(items, prefix, word, offset, false);
        }

        String keyword = previousKeyword(text.substring(0, start));
        if (keyword != null && BEFORE_COLLECTION.contains(keyword)) {
            for (String name : source.getCollectionNames()) {
                items.add(new CopyFormat(name, CompletionKinds.KIND_COLLECTION_NAME, "", null, quote(name), 0, 0));
            }
            return new ColumnInfo(items, prefix, word, offset, false);
        }
        if (keyword != null && BEFORE_FIELD.contains(keyword)) {
            List<String> read = collectionsRead(text);
            if (read.isEmpty() && source.getCurrentCollection() != null) {
                read.add(source.getCurrentCollection());
            }
            items.addAll(fields(read));
            for (String function : FUNCTIONS) {
                items.add(new CopyFormat(function, CompletionKinds.KIND_FUNCTION, function + "(field)", null,
                        function + "()", 0, -1));
            }
        }
        for (String k : KEYWORDS) {
            items.add(new CopyFormat(k, CompletionKinds.KIND_KEYWORD, "", null, prefixCase(k, prefix), 0, 0));
        }
        return new ColumnInfo(items, prefix, word, offset, false);
    }

    private List<CopyFormat> fields(List<String> collections) {
        Set<String> names = new LinkedHashSet<>();
        for (String collection : collections) {
            names.addAll(source.getFieldNames(collection));
        }
        List<CopyFormat> items = new ArrayList<>();
        for (String name : names) {
            items.add(new CopyFormat(name, CompletionKinds.KIND_FIELD_KEY, "", null, quote(name), 0, 0));
        }
        return items;
    }

    /** The collection an alias stands for in the statement; the name itself when it is no alias. */
    private static String collectionOf(String text, String qualifier) {
        Matcher m = SOURCE.matcher(text);
        while (m.find()) {
            if (qualifier.equals(m.group(3))) {
                return m.group(2);
            }
        }
        return qualifier;
    }

    /** The collections the statement's FROM and JOIN clauses (subqueries' too) name. */
    private static List<String> collectionsRead(String text) {
        List<String> collections = new ArrayList<>();
        SqlClauseSplitter splitter = new SqlClauseSplitter(text);
        List<String> sources = new ArrayList<>(splitter.findClauses(SqlQueryLexer.FROM));
        sources.addAll(splitter.findClauses(SqlQueryLexer.JOIN));
        for (String clause : sources) {
            Matcher m = SOURCE.matcher(clause);
            while (m.find()) {
                if (!collections.contains(m.group(2))) {
                    collections.add(m.group(2));
                }
            }
        }
        return collections;
    }

    /** The last keyword before the text's end that decides what comes next (a comma keeps the one before it). */
    private static String previousKeyword(String before) {
        Matcher m = WORD.matcher(before);
        String last = null;
        while (m.find()) {
            String upper = m.group().toUpperCase(Locale.ROOT);
            if (BEFORE_COLLECTION.contains(upper) || BEFORE_FIELD.contains(upper) || KEYWORDS.contains(upper)
                    || "LIMIT".equals(upper) || "OFFSET".equals(upper)) {
                last = upper;
            }
        }
        return last;
    }

    /** A name that is no plain SQL name is put in back quotes. */
    private static String quote(String name) {
        return SqlNames.isPlainName(name) ? name : "`" + name + "`";
    }

    /** Keywords follow the case of what was typed: "sel" gives "select". */
    private static String prefixCase(String keyword, String prefix) {
        return !prefix.isEmpty() && prefix.equals(prefix.toLowerCase(Locale.ROOT)) ? keyword.toLowerCase(Locale.ROOT)
                : keyword;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    /** The shared proposal list building (matching, icons, ranking). */
    private static final class Proposals extends CompletionProposalBase {
        List<ResourceType> build(CompletionContext context) {
            List<ResourceType> result = new ArrayList<>();
            for (Object proposal : buildProposals(context, 0, 0, true)) {
                result.add((ResourceType) proposal);
            }
            return result;
        }

        static Comparator<ResourceType> order() {
            return proposalComparator();
        }
    }
}
