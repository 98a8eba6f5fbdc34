/*
 * Names every template that a report's template document must define; parse maps marker names from
 * that document onto these constants.
 */
package app.docx.template;

enum TemplateType {
	TableOfContents,
	Paragraph,
	Comment,
	Chart,
	Query,
	Heading1,
	Heading2,
	Heading3,
	Heading4,
	Heading5,
	Heading6,
	Heading7,
	Heading8,
	Heading9,
	InlineText,
	InlineMonospace,
	InlineBoldText,
	InlineBoldItalicText,
	InlineItalicText,
	InlineObjectPathElement,
	InlineArrayPathElement,
	InlineBinaryPathElement,
	InlineBoolPathElement,
	InlineCodePathElement,
	InlineDatePathElement,
	InlineIdPathElement,
	InlineInt32PathElement,
	InlineInt64PathElement,
	InlineDecimal128PathElement,
	InlineMaxKeyPathElement,
	InlineMinKeyPathElement,
	InlineDoublePathElement,
	InlineNumericPathElement,
	InlineOtherPathElement,
	InlineReferencePathElement,
	InlineRegexPathElement,
	InlineStringPathElement,
	InlineSymbolPathElement,
	InlineTimePathElement,
	SortBy,
	CoverPage;

	/**
	 * Underscores are dropped and the result is compared with each constant's upper-cased name,
	 * e.g. 'INLINE_BOLD_TEXT' becomes 'INLINEBOLDTEXT' and matches InlineBoldText; labels must
	 * already be upper case.
	 */
	public static TemplateType parse(String label) {
		label = label.replace("_", "");
		for (TemplateType type : values()) {
			if (type.toString().toUpperCase().equals(label)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknwon template type '" + label + "'.");
	}
}
