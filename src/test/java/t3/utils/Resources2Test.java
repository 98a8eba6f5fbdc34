package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Links opened from the application carry where they were clicked as encoded query parameters;
 * adding a parameter never changes the shared link constants.
 */
class Resources2Test {

    @Test
    void parametersAreEncodedAndAppended() {
        Resources2 link = new Resources2("https://site.example/buy")
                .withSource("license manager")
                .withMedium("dialog")
                .withContent("a&b");

        assertEquals("https://site.example/buy?utm_source=license+manager&utm_medium=dialog&utm_content=a%26b",
                link.toUrl());
        assertEquals("https://site.example/search?q=1&utm_campaign=x",
                new Resources2("https://site.example/search?q=1").withCampaign("x").getUrl());
    }

    @Test
    void addingAParameterLeavesTheConstantAlone() {
        String before = Resources2.FREE_TRIAL_LINK.toUrl();
        Resources2 tagged = Resources2.FREE_TRIAL_LINK.path("freetrialexpire").subpath("dialog").medium("inapp");

        assertEquals(before, Resources2.FREE_TRIAL_LINK.toUrl());
        assertTrue(tagged.toUrl().startsWith(before + "?utm_source=freetrialexpire&utm_medium=dialog&utm_content=inapp"));
    }

    @Test
    void replacingAParameterKeepsOneValue() {
        Resources2 link = new Resources2("https://site.example/").withSource("a").withSource("b");
        assertEquals("https://site.example/?utm_source=b", link.toUrl());
    }
}
