package t3.eldanex.gui.activation;

/**
 * The steps of the activation wizard as its navigation column lists them. Pages are named after
 * their step, so a page's name gives its step.
 */
public enum PageType {
    Eula("License Agreement"),
    ProductActivation("Product Activation"),
    ServiceManager("Service"),
    LoginPage("Sign In"),
    Finish("Finish");

    private final String text;

    PageType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * @return the step with this text, or null for a page of no step
     */
    public static PageType fromString(String text) {
        for (PageType type : values()) {
            if (type.text.equals(text)) {
                return type;
            }
        }
        return null;
    }
}
