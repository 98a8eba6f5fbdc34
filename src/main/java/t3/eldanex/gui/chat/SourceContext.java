/*
 * Groups the data sources for a chat and renders them as one prompt text, built once in the
 * constructor from each SourceInfo's toString. The stored prompt is not refreshed when sources or
 * field selections change afterwards. Such changes appear only after buildPromptWithSource's
 * result is passed to setPromptWithSource. toMap and fromMap round-trip both the sources and the
 * prompt text.
 */
package t3.eldanex.gui.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SourceContext {

    private List<SourceInfo> sourceInfos;
    private String promptWithSource;


    public SourceContext(List<SourceInfo> sourceInfos) {

        this.sourceInfos = sourceInfos;
        this.promptWithSource = buildPromptWithSource();
    }

    public List<SourceInfo> getSourceInfos() {
        return sourceInfos;
    }

    public String getPromptWithSource() {
        return promptWithSource;
    }

    public void setPromptWithSource(String promptWithSource) {
        this.promptWithSource = promptWithSource;
    }

    public String buildPromptWithSource() {
        // Each SourceInfo text already starts with two newlines, so adjacent sources end up
        // separated by four newlines, and an empty list gives an empty string.
        return sourceInfos.stream()
                .map(SourceInfo::toString)
                .collect(Collectors.joining("\n\n"));
    }

    public SourceContext copy() {

        final List<SourceInfo> copyOfSourceInfo = new ArrayList<>();
        for (SourceInfo si : sourceInfos) {
            copyOfSourceInfo.add(si.copy());
        }
        // The prompt is rebuilt from the copies, so a prompt set through setPromptWithSource is
        // not carried over.
        return new SourceContext(copyOfSourceInfo);
    }

    public Map toMap() {
        Map map = new HashMap();

        map.put("sourceInfo", sourceInfos.stream()
                .map(SourceInfo::toMap)
                .toList());
        map.put("promptMessageWithSourceInformation", promptWithSource);

        return map;
    }

    public static SourceContext fromMap(Map map) {

        List<Map> sourceInfos = (List<Map>) map.get("sourceInfo");
        final List<SourceInfo> sourceInfoList = sourceInfos.stream()
                .map(SourceInfo::fromMap)
                .toList();

        SourceContext sc = new SourceContext(sourceInfoList);
        // Overrides the prompt the constructor just built, so the stored text wins even if it
        // differs from the restored sources.
        sc.setPromptWithSource((String) map.get("promptMessageWithSourceInformation"));
        return sc;

    }


}
