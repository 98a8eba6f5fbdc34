/*
 * Lists characters that are reserved in file names or invalid in database names, each with its raw
 * text, a display notation and a regex form, and groups them into per-OS lists. Every getter
 * builds a new fixed-size list from Arrays.asList.
 */
package t3.utils;

import java.util.Arrays;
import java.util.List;

enum ReservedCharacter {
	LESS_THAN("<"),
	GREATER_THAN(">"),
	COLON(":"),
	SLASH("/"),
	PIPE("|", "|", "\\|"),
	QUOTATION_MARK("\""),
	BACKSLASH("\\", "\\", "\\\\"),
	QUESTION_MARK("?", "?", "\\?"),
	ASTERISK("*", "*", "\\*"),
	NULL("\0"),
	DOT("."),
	SPACE(" ", "Space"),
	AMPERSAND("&", "&&"),
	DOLLAR_SIGN("$"),
	TAB("\t", "\\t", "\\t"),
	NEW_LINE("\n", "\\n", "\\n"),
	CARRIAGE_RETURN("\r", "\\r", "\\r");

	public final String character;
	public final String stringRepresentation;
	public final String regexCharacter;

	/**
	 * With one argument the raw character serves as both the display and the regex form.
	 */
	ReservedCharacter(String character) {
		this.character = character;
		regexCharacter = stringRepresentation = character;
	}

	/**
	 * Only the display form differs, as with SPACE shown as "Space" and AMPERSAND as "&&".
	 */
	ReservedCharacter(String character, String alternativeNotation) {
		this.character = character;
		regexCharacter = character;
		stringRepresentation = alternativeNotation;
	}

	/**
	 * Used where the regex form needs escaping, such as PIPE whose pattern is "\|", or where both
	 * forms differ from the raw character, as with TAB shown as "\t".
	 */
	ReservedCharacter(String character, String alternativeNotation, String regexNotation) {
		this.character = character;
		stringRepresentation = alternativeNotation;
		regexCharacter = regexNotation;
	}

	public static List getReservedCharsWindows() {
		return Arrays.asList(LESS_THAN,
				GREATER_THAN,
				COLON,
				SLASH,
				PIPE,
				QUOTATION_MARK,
				BACKSLASH,
				QUESTION_MARK,
				ASTERISK,
				NULL,
				TAB,
				NEW_LINE,
				CARRIAGE_RETURN
		);
	}

	public static List getReservedCharsUnix() {
		return Arrays.asList(LESS_THAN,
				GREATER_THAN,
				COLON,
				SLASH,
				PIPE,
				AMPERSAND
		);
	}

	public static List getInvalidDatabaseNameCharactersUnix() {
		return Arrays.asList(SLASH,
				BACKSLASH,
				DOT,
				SPACE,
				QUOTATION_MARK,
				DOLLAR_SIGN,
				NULL
		);
	}

	public static List getInvalidDatabaseNameCharactersWindows() {
		return Arrays.asList(SLASH,
				BACKSLASH,
				DOT,
				SPACE,
				QUOTATION_MARK,
				DOLLAR_SIGN,
				ASTERISK,
				LESS_THAN,
				GREATER_THAN,
				COLON,
				PIPE,
				QUESTION_MARK,
				NULL
		);
	}
}
