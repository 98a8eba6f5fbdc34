package t3.utils.session;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.TabRegistry;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.SessionContext;

/**
 * The state of the last session, kept in one file of the settings directory: the layout of the
 * main window and of the connection tree, and the open tabs. It is read before the window is
 * built, so the window and the tree find their saved descriptors in the {@link TabRegistry};
 * it is taken again when the main window closes and written when the application stops.
 *
 * Each saved descriptor keeps the name of its class, whose map constructor rebuilds it.
 */
public final class SessionState {

    static final String DESCRIPTORS = "descriptors";
    static final String TABS = "tabs";
    static final String CLASS = "class";

    private static volatile SessionState instance = new SessionState(null);

    private final Path location;
    private final List<Map<String, Object>> savedTabs = new ArrayList<>();
    private boolean failedRestore;
    private Document snapshot;
    private Listener closeFilter;

    private SessionState(Path location) {
        this.location = location;
    }

    public static SessionState getInstance() {
        return instance;
    }

    /**
     * Reads the state file, registers the saved window and tree descriptors and keeps the saved
     * tabs for the restore. A missing file is a fresh start; an unreadable one is noted, see
     * {@link #hasFailedRestore()}.
     */
    @SuppressWarnings("unchecked")
    public static void load(Path location) {
        SessionState state = new SessionState(location);
        instance = state;
        if (location == null || !Files.isRegularFile(location)) {
            return;
        }
        try {
            Document saved = Document.parse(Files.readString(location, StandardCharsets.UTF_8));
            for (Object descriptor : saved.getList(DESCRIPTORS, Object.class, Collections.emptyList())) {
                BaseTabDescriptor rebuilt = rebuild((Map<String, Object>) descriptor);
                if (rebuilt != null) {
                    TabRegistry.getInstance().register(rebuilt);
                }
            }
            for (Object tab : saved.getList(TABS, Object.class, Collections.emptyList())) {
                state.savedTabs.add(new LinkedHashMap<>((Map<String, Object>) tab));
            }
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Could not read the saved session from {0}", location);
            state.failedRestore = true;
            state.savedTabs.clear();
        }
    }

    /**
     * The descriptor a saved map stands for, built by the map constructor of the class it names;
     * null when the class is gone or cannot be built from a map.
     */
    @SuppressWarnings("unchecked")
    public static BaseTabDescriptor rebuild(Map<String, Object> saved) {
        Object className = saved.get(CLASS);
        if (!(className instanceof String)) {
            return TabRegistry.getInstance().fromMap(saved);
        }
        try {
            Class<?> type = Class.forName((String) className);
            Constructor<?> constructor = type.getDeclaredConstructor(Map.class);
            constructor.setAccessible(true);
            Map<String, Object> properties = new LinkedHashMap<>(saved);
            properties.remove(CLASS);
            return (BaseTabDescriptor) constructor.newInstance(properties);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Logger.warn(e, "Could not rebuild a saved {0}", className);
            return null;
        }
    }

    /** Whether the state file existed but could not be read. */
    public boolean hasFailedRestore() {
        return failedRestore;
    }

    /** The tabs that were open when the last session ended, in their order. */
    public List<Map<String, Object>> getSavedTabs() {
        return Collections.unmodifiableList(savedTabs);
    }

    /** Forgets the saved session, in memory and on disk. */
    public void reset() {
        savedTabs.clear();
        snapshot = null;
        if (location != null) {
            try {
                Files.deleteIfExists(location);
            } catch (IOException e) {
                Logger.warn(e, "Could not delete the saved session {0}", location);
            }
        }
    }

    /** Takes the session's state when the main window is about to close. */
    public void start() {
        Display display = Display.getDefault();
        closeFilter = event -> {
            if (event.widget != null && event.widget == AppWindow.getShell()) {
                snapshot = takeSnapshot();
            }
        };
        display.addFilter(SWT.Close, closeFilter);
    }

    /** Writes the state taken when the main window closed; nothing when it was not taken. */
    public void stop() {
        Display display = Display.getCurrent();
        if (display != null && closeFilter != null && !display.isDisposed()) {
            display.removeFilter(SWT.Close, closeFilter);
        }
        if (snapshot == null || location == null) {
            return;
        }
        try {
            Files.createDirectories(location.toAbsolutePath().getParent());
            Files.writeString(location, snapshot.toJson(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(e, "Could not save the session to {0}", location);
        }
    }

    private static Document takeSnapshot() {
        AppWindow window = AppWindow.getInstance();
        List<Map<String, Object>> descriptors = new ArrayList<>();
        List<Map<String, Object>> tabs = new ArrayList<>();
        if (window != null) {
            addDescriptor(descriptors, window.saveState());
            if (window.getTreeWrapper() != null) {
                addDescriptor(descriptors, window.getTreeWrapper().getStateDescriptor());
            }
            SessionContext context = window.getDocumentTabs();
            if (context != null && !context.isDisposed()) {
                for (AppTabItem item : context.getTabs()) {
                    if (item.getContent() == null || item.getContent().getStateDescriptor() == null) {
                        continue;
                    }
                    Map<String, Object> tab = context.saveState(item, true);
                    tab.put(CLASS, item.getContent().getStateDescriptor().getClass().getName());
                    tabs.add(tab);
                }
            }
        }
        return new Document(DESCRIPTORS, descriptors).append(TABS, tabs);
    }

    private static void addDescriptor(List<Map<String, Object>> descriptors, BaseTabDescriptor descriptor) {
        if (descriptor != null) {
            Map<String, Object> map = new LinkedHashMap<>(descriptor.toMap());
            map.put(CLASS, descriptor.getClass().getName());
            descriptors.add(map);
        }
    }
}
