/*
 * Plain holder of a text with untyped entries, attributes and options, and no behaviour.
 */
package t3.utils;

import java.util.ArrayList;
import java.util.Map;

public class FormattedText {

	public String text;
	public ArrayList entries;
	public Map attributes;
	public Map options;

}
