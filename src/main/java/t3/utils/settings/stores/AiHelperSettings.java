package t3.utils.settings.stores;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Widget;

import t3.utils.properties.AppSettings;
import t3.utils.properties.ChangeListener;

/**
 * The AI helper's settings as the editor panes read them. They are stored with the application
 * settings; this view adds listening to one of them for as long as a widget lives.
 */
public final class AiHelperSettings {

    private static final AiHelperSettings INSTANCE = new AiHelperSettings();

    private AiHelperSettings() {
    }

    public static AiHelperSettings getInstance() {
        return INSTANCE;
    }

    public boolean isAiHelperEnabled() {
        return AppSettings.getInstance().isAiHelperEnabled();
    }

    /**
     * Calls the listener with the changed keys each time the settings are saved with the key among
     * them; the listener is dropped when the owner is disposed.
     */
    public void addListener(String key, Consumer<List<String>> listener, Widget owner) {
        ChangeListener changeListener = changedKeys -> {
            if (changedKeys.contains(key)) {
                listener.accept(changedKeys);
            }
        };
        AppSettings.getInstance().addListener(changeListener);
        owner.addDisposeListener(event -> AppSettings.getInstance().removeListener(changeListener));
    }
}
