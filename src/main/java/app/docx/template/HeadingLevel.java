/*
 * Lists the nine heading levels a writer can add, in order.
 */
package app.docx.template;

public enum HeadingLevel {
    Heading1,
    Heading2,
    Heading3,
    Heading4,
    Heading5,
    Heading6,
    Heading7,
    Heading8,
    Heading9,
}
