/*
 * Gathers trimmed text from successive shell results, one line for each non-blank result, and
 * keeps a status for toResult.
 */
package t3.utils.shell;

public final class ShellOutputBuilder {
    private final StringBuilder output = new StringBuilder();
    ShellStatus status = null;

    ShellOutputBuilder(){}

    void appendResult(ShellOutput result){
        this.append3(result.getText(), result.getShellStatus());
    }
    void append3(String text, ShellStatus s) {
        text = text.trim();
        if ( ! text.isEmpty() ){
            output.append(text).append('\n');
        }
        // Set even when the text is blank, so the last append's status wins.
        this.status = s;        
    }

    public ShellOutput toResult(){
        return new ShellOutput(output.toString(), status);
    }
}
