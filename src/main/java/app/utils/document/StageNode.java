package app.utils.document;

/**
 * A text match step: given the keyword and the serialized field text, returns what the search
 * wants (a Boolean for "contains", a list of offsets for "find all").
 */
@FunctionalInterface
public interface StageNode {
    Object apply(String pattern, String text);
}
