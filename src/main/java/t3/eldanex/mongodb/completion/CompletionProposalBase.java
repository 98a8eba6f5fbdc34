/*
 * Turns the elements of a completion context into ranked, styled Eclipse content-assist proposals.
 * buildProposals keeps an element only when every character of the typed prefix matches its name
 * (see matchIndices). It then works out document offsets, styles the label, drops repeated name
 * and kind pairs, and wraps each survivor in a ResourceType that carries a rank, a relevance and
 * two CompletionProposal variants. proposalComparator sorts these by kind rank, then by relevance,
 * then by collated display string. Icons and stylers are static and are set up lazily by initIcons
 * and initColors the first time proposals are built with details.
 */
package t3.eldanex.mongodb.completion;

import com.google.common.base.Strings;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.script.completion.engine.CompletionContext;
import t3.utils.completion.CopyFormat;
import t3.utils.completion.CompletionKinds;

/**
 * Completion proposal support logic.
 *
 */
@SuppressWarnings("rawtypes")
public class CompletionProposalBase {

    /**
     * Completion kind image icons.
     */
    private static Map    typeIcons          = null;

    /**
     * Kind ranking used to order proposals; unlisted kinds rank last.
     */
    private static final Map<String, Integer> kindRanks          = new HashMap<String, Integer>();

    /* Presentation style color constants. */
    private static ColorRegistry    colorRegistry      = null;
    /**
     * The stylers stay null until initColors runs, and each one reads its color from the JFace
     * color registry under one of the keys below.
     */
    private static StyledString.Styler identifierStyler;
    private static StyledString.Styler signatureStyler;
    private static StyledString.Styler matchStyler;
    private static final String     IDENTIFIER_COLOR_KEY    = "3T_COMPLETION_IDENTIFIER";
    private static final String     SIGNATURE_COLOR_KEY     = "3T_COMPLETION_SIGNATURE";
    private static final String     MATCH_COLOR_KEY         = "3T_COMPLETION_MATCH";

    static {
        // A lower rank sorts first. The two collection-name kinds share rank 4, so they mix and
        // are then ordered by relevance and name. The map holds eight kinds, so any other kind
        // gets rank 8 and sorts after all of them.
        kindRanks.put("field-reference", 0);
        kindRanks.put("field-key", 1);
        kindRanks.put("operator", 2);
        kindRanks.put("database-name", 3);
        kindRanks.put("collection-name", 4);
        kindRanks.put("collection-timeseries-name", 4);
        kindRanks.put("database", 5);
        kindRanks.put("collection", 6);
    }

    /**
     * Build the completion element list for a given prefix and naming semantic.
     *
     * @param    ctx                naming context information
     * @param    startOffset        starting completion offset
     * @param    indent            length of the added context prefix
     * @param    withDetails        include identifier details
     * @return a list of completion elements
     */
    protected List buildProposals(CompletionContext ctx, final int startOffset, final int indent, final boolean withDetails) {
        final List _res = new ArrayList();
        // Maps each name to the kind most recently accepted for it; used to skip repeats.
        final Map _aliases = new HashMap();
        final String _prefix = ctx.getPrefix();
        final int _prefixOffset = ctx.getOffset();
        final String _fullPath = ctx.getFullPrefix();
        int _startOffset;
        Image _icon;
        String _name;
        String _kind;
        String _details = null;
        String _displayString;
        
        final List<CopyFormat> _elements = ctx.getElements();

        // An empty element list gives an empty, unmodifiable list, which callers only pass to
        // addAll.
        if (_elements.isEmpty()) {
            Logger.info("no environment elements found for prefix component '" + _prefix + "'.");
            return Collections.emptyList();
        }

        // Without details, every icon is null and neither initIcons nor initColors is called.
        Function<String, Image> _fimg = t -> null;

        if (withDetails) {
            initIcons();
            initColors();
            
            // image getter
            _fimg = t -> { return iconFor(t); };
        }

        for (final CopyFormat elem : _elements) {
            _name = elem.getName();
            _kind = elem.getType();

            // With an empty prefix the result is an empty array, so every element passes the
            // filter below with relevance 0.
            final int[] matchIndices = matchIndices(_prefix, _name);

            // dynamic filtering
            if (matchIndices.length != _prefix.length()) {
                continue;
            }

            _icon = _fimg.apply(_kind);

            if (withDetails) {
                _details = elem.getDetails();
            }

            // absolute replacement offset of the element
            final int _replacementOffset = elem.getReplacementOffset();
            // The prefix offset is measured in the analyzed text, which starts with the added
            // context of length indent. Example: startOffset 10, prefix offset 5, prefix "fi",
            // replacement offset 0 and indent 3 give 10 + 5 - 2 + 0 - 3 = 10, the document
            // position where "fi" begins.
            _startOffset = startOffset + _prefixOffset - _prefix.length() + _replacementOffset - indent;

            _displayString = elem.getReplacementString();
            // The element's cursor offset is added to the display string length to set the cursor
            // position of the main proposal.
            int _dlen = elem.getCursorOffset();
            String _altInsertedString = _displayString;
            int _altReplacementLength = elem.getCursorOffset();

            // In a method context, the alternate proposal for callable kinds inserts only the text
            // before the first '(' and uses a cursor position of its length plus 1.
            if (ctx.isMethodContext() && CompletionKinds.CALLABLE_KINDS.contains(elem.getType())) {
                // when in method context strip off everything from the first open paren ('(')
                _altInsertedString = _altInsertedString.substring(0, _altInsertedString.indexOf('('));
                _altReplacementLength = 1;
            }

            String _suffix = "";
            final String _suffixSrc = elem.getLabel();

            // The suffix is the part of the label after the name. For example, name "find" with
            // label "find(query)" gives the suffix "(query)".
            if (_suffixSrc != null && _suffixSrc.length() > _name.length()) {
                _suffix = _suffixSrc.substring(_name.length());
            }

            // getOrDefault returns -1 for kinds missing from the map, and those are then moved to
            // the last rank.
            int _rank = kindRanks.getOrDefault(_kind, -1);
            if (_rank < 0) {
                _rank = kindRanks.size();
            }

            // The relevance is the sum of the matched positions, so earlier matches sort first.
            // Prefix "fi" gives 0+1=1 on "find" but 2+3=5 on "myField".
            final int _relevance = Arrays.stream(matchIndices).sum();

            // A label supplied by the element keeps its own styling and only gets the match
            // highlights added.
            StyledString _ss = elem.getStyledLabel();
            if (_ss == null) {
                // build the styled string label
                _ss = buildStyledLabel(_name, _suffix, matchIndices);
            } else {
                // style the match elements
                styleMatches(_ss, matchIndices);
            }

            // skip a repeated name of the same kind
            if (_kind.equals(_aliases.get(_name))) {
                // The check runs after styling, and only an exact repeat of the stored kind is
                // skipped. A repeated name with a different kind is kept and replaces the stored
                // kind.
                continue;
            }
            _aliases.put(_name, _kind);

            // The first proposal replaces the typed prefix (less the replacement offset) and
            // carries the icon, label and details. The second replaces the full prefix path with
            // the alternate string.
            final ResourceType _proposal = new ResourceType(
                    _ss,
                    _rank,
                    _relevance,
                    new CompletionProposal(_displayString,
                                           _startOffset,
                                           _prefix.length() - _replacementOffset,
                                           _displayString.length() + _dlen,
                                           _icon,
                                           _name + _suffix,
                                           null,
                                           _details),
                    new CompletionProposal(_altInsertedString,
                                           _startOffset,
                                           _fullPath.length() - _replacementOffset,
                                           _altInsertedString.length() + _altReplacementLength));

            _res.add(_proposal);
        }

        return _res;
    }

    /**
     * Build a styled label for the proposal.
     *
     * @param name        identifier name
     * @param suffix    identifier signature suffix
     * @param matchIndices    identifier matching indices
     * @return a styled label
     */
    private static StyledString buildStyledLabel(final String name, final String suffix, final int[] matchIndices) {
        // Matched characters are highlighted only within the name part, never in the suffix.
        final StyledString ss = new StyledString();

        // style the identifier
        ss.append(name, identifierStyler);

        // add and style the signature
        ss.append(suffix, signatureStyler);

        // style the match elements
        for (int i : matchIndices) {
            if (i >= 0 && i < name.length()) {
                ss.setStyle(i, 1, matchStyler);
            }
        }

        return ss;
    }

    /**
     * Apply matching styles to the signature.
     *
     * @param ss                string to style
     * @param matchIndices    matching indices in string
     */
    private static void styleMatches(final StyledString ss, final int[] matchIndices) {
        // After the loop these values hold the last style range. If there are no ranges, start and
        // delta stay 0 and the indices are used unchanged.
        int _start  = 0;
        int _len    = 0;
        int _delta  = 0;
        // offsets are taken from the last style range
        for (final StyleRange range : ss.getStyleRanges()) {
            _start = range.start;
            _len = range.length;
            // The delta is the range length plus the position just past the first '(' after the
            // range, or 0 if there is none. For "Coll.find(q)" with range 0..4, ".find(q)" has '('
            // at 5, so the delta is 4+6=10 and index 0 moves to 10.
            _delta = _len + (ss.getString().substring(_start + _len).indexOf("(") + 1);
        }

        for (final int i : matchIndices) {
            // shift indices past the styled range
            final int _adjustedIdx = (i >= _start) ? i + _delta : i;

            // Shifted indices that fall beyond the string are dropped instead of styled.
            if (_adjustedIdx >= 0 && _adjustedIdx < ss.length()) {
                ss.setStyle(_adjustedIdx,  1,  matchStyler);
            }
        }
    }

    /**
     * Return the index array for the given prefix sub-match in name.
     *
     * @param prefix        input prefix
     * @param name            identifier to match against
     * @return an array of indices
     */
    private static int[] matchIndices(final String prefix, final String name) {
        int k = 0;
        // mark holds the name index of the last match, so a prefix character can match the
        // character right after it.
        int mark = -1;
        final int nlen = name.length();
        final var _res = new int[prefix.length()];

        // The loop stops once the name is used up or every prefix character has matched.
        for (int i = 0; i < nlen && k < prefix.length(); ++i) {
            final char pc = prefix.charAt(k);
            final char nc = name.charAt(i);

            // the first character matches anywhere, later ones at an upper case letter
            // or right after the previous match; comparison ignores case
            if ((k == 0 || Character.isUpperCase(nc) || (i == mark + 1))
                    && Character.toLowerCase(pc) == Character.toLowerCase(nc)) {
                    mark = i;
                    _res[k++] = i;
            }
        }

        // truncate incomplete matches
        return Arrays.copyOfRange(_res, 0, k);
    }

    /**
     * Return whether the name matches the input prefix.
     *
     * @param prefix        input prefix
     * @param name            identifier to match against
     * @return true if name matches
     */
    public static boolean matches(final String prefix, final String name) {
        return matchIndices(prefix, name).length == prefix.length();
    }

    /**
     * A completion elements comparator.
     *
     * @return a completion proposal comparator
     */
    protected static Comparator<ResourceType> proposalComparator() {
        // The Collator uses the default locale, so names with equal rank and relevance are ordered
        // by locale rules. Null display strings compare as empty.
        Collator collator = Collator.getInstance();
        return (p0, p1) -> {
            // first by rank
            int _c = Integer.compare(p0.getRank(), p1.getRank());
            if (_c != 0) {
                return _c;
            }

            // then by relevance
            _c = Integer.compare(p0.getRelevance(), p1.getRelevance());
            if (_c != 0) {
                return _c;
            }

            // finally alphabetically
            return collator.compare(
                    Strings.nullToEmpty(p0.getDisplayString()),
                    Strings.nullToEmpty(p1.getDisplayString()));
        };
    }

    /**
     * Return the proposal icon for a generic identifier.
     *
     * @param type identifier type: function, class, var, etc.
     * @return the proposal icon
     */
    private Image iconFor(final String type) {
        // Returns null for any type without an entry; "unknown" gets its icon only when an
        // element's type is literally "unknown".
        return (Image) typeIcons.get(type);
    }

    /**
     * Initialize icon registry data.
     */
    private void initIcons() {
        // The map is static, so it is filled only once and shared by all instances.
        if (typeIcons != null) {
            return;
        }

        typeIcons = new HashMap();

        // The keys must equal the type strings that elements report through getType.
        typeIcons.put("unknown",             IconRegistry2.getIcon(IconKey.AutoCompletionAttributeA));

        typeIcons.put("warning",             IconRegistry2.getIcon(IconKey.AutoCompletionWarning));

        // javascript host environment icons
        typeIcons.put("keyword",             IconRegistry2.getIcon(IconKey.AutoCompletionAttributeK));
        typeIcons.put("var",                 IconRegistry2.getIcon(IconKey.AutoCompletionAttributeV));
        typeIcons.put("local var",             IconRegistry2.getIcon(IconKey.AutoCompletionAttributeV));
        typeIcons.put("let",                IconRegistry2.getIcon(IconKey.AutoCompletionAttributeV));
        typeIcons.put("const",                IconRegistry2.getIcon(IconKey.AutoCompletionAttributeV));
        typeIcons.put("function",            IconRegistry2.getIcon(IconKey.AutoCompletionFunction));
        typeIcons.put("local function",        IconRegistry2.getIcon(IconKey.AutoCompletionFunction));
        typeIcons.put("object",                IconRegistry2.getIcon(IconKey.AutoCompletionScriptBlock));
        typeIcons.put("method",                IconRegistry2.getIcon(IconKey.AutoCompletionFunction));
        typeIcons.put("getter",                IconRegistry2.getIcon(IconKey.AutoCompletionAttributeM));
        typeIcons.put("setter",                IconRegistry2.getIcon(IconKey.AutoCompletionAttributeM));
        typeIcons.put("property",            IconRegistry2.getIcon(IconKey.AutoCompletionAttributeP));
        typeIcons.put("constructor",        IconRegistry2.getIcon(IconKey.AutoCompletionNew));
        typeIcons.put("call",                IconRegistry2.getIcon(IconKey.AutoCompletionGhost));
        typeIcons.put("construct",            IconRegistry2.getIcon(IconKey.AutoCompletionNew));
        typeIcons.put("parameter",            IconRegistry2.getIcon(IconKey.AutoCompletionAttributeA));
        typeIcons.put("type parameter",        IconRegistry2.getIcon(IconKey.AutoCompletionAttributeA));
        typeIcons.put("primitive type",        IconRegistry2.getIcon(IconKey.Code));
        typeIcons.put("label",                IconRegistry2.getIcon(IconKey.AutoCompletionAttributeL));
        typeIcons.put("alias",                IconRegistry2.getIcon(IconKey.AutoCompletionGhost));
        typeIcons.put("directory",            IconRegistry2.getIcon(IconKey.OpenConnectionsTreeFolder));
        typeIcons.put("external module name",IconRegistry2.getIcon(IconKey.AutoCompletionGhost));
        typeIcons.put("script",                IconRegistry2.getIcon(IconKey.AutoCompletionScriptGlobe));
        typeIcons.put("module",                IconRegistry2.getIcon(IconKey.AutoCompletionScriptImport));
        typeIcons.put("class",                IconRegistry2.getIcon(IconKey.AutoCompletionAttributeC));
        typeIcons.put("local class",        IconRegistry2.getIcon(IconKey.AutoCompletionAttributeC));
        typeIcons.put("interface",            IconRegistry2.getIcon(IconKey.AutoCompletionAttributeI));
        typeIcons.put("type",                IconRegistry2.getIcon(IconKey.AutoCompletionAttributeT));
        typeIcons.put("enum",                IconRegistry2.getIcon(IconKey.AutoCompletionAttributeE));
        typeIcons.put("enum member",        IconRegistry2.getIcon(IconKey.AutoCompletionAttributeE));
        typeIcons.put("index",                IconRegistry2.getIcon(IconKey.Script));

        // mongodb host environment icons
        typeIcons.put("database",            IconRegistry2.getIcon(IconKey.OpenConnectionsTreeDatabase));
        typeIcons.put("database-name",        IconRegistry2.getIcon(IconKey.OpenConnectionsTreeDatabase));
        typeIcons.put("collection",            IconRegistry2.getIcon(IconKey.OpenConnectionsTreeCollection));
        typeIcons.put("collection-name",            IconRegistry2.getIcon(IconKey.OpenConnectionsTreeCollection));
        typeIcons.put("collection-timeseries-name",            IconRegistry2.getIcon(IconKey.OpenConnectionsTreeCollectionTimeSeries));
        typeIcons.put("operator",            IconRegistry2.getIcon(IconKey.AutoCompletionAttributeO));
        typeIcons.put("field-key",            IconRegistry2.getIcon(IconKey.AutoCompletionAttributeF));
        typeIcons.put("field-reference",    IconRegistry2.getIcon(IconKey.AutoCompletionAttributeF));

        typeIcons.put("shell-helper",        IconRegistry2.getIcon(IconKey.AutoCompletionShellHelper));
        typeIcons.put("hashtag",            IconRegistry2.getIcon(IconKey.AutoCompletionHashtag));
    }

    /**
     * Initialize color registry data.
     */
    private void initColors() {
        // The registry is global to JFace, so the three keys are registered only once per run.
        if (colorRegistry != null) {
            return;
        }

        colorRegistry = JFaceResources.getColorRegistry();

        // put replaces any earlier value for the key. Each theme color falls back to the given RGB
        // if the theme has none.
        colorRegistry.put(IDENTIFIER_COLOR_KEY, Theme.getColor("autocompletion-proposal-identifier", new RGB(0, 0, 0)).getRGB());
        colorRegistry.put(SIGNATURE_COLOR_KEY, Theme.getColor("autocompletion-proposal-signature", new RGB(128, 128, 128)).getRGB());
        colorRegistry.put(MATCH_COLOR_KEY, Theme.getColor("autocompletion-proposal-match", new RGB(16, 16, 196)).getRGB());

        // These stylers look up the color by key when a label is drawn, so they depend on the
        // registry entries above.
        identifierStyler = StyledString.createColorRegistryStyler(IDENTIFIER_COLOR_KEY, null);
        signatureStyler = StyledString.createColorRegistryStyler(SIGNATURE_COLOR_KEY, null);
        matchStyler = StyledString.createColorRegistryStyler(MATCH_COLOR_KEY, null);
    }
}
