package t3.eldanex.gui.ai.helper;

/**
 * Where the AI helper was opened from; usage tracking records it.
 */
public enum AiHelperSource {
    INTELLISHELL
}
