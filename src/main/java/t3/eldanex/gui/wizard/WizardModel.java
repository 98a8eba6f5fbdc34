package t3.eldanex.gui.wizard;

import com.google.common.base.Preconditions;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.IWizardContainer;

import t3.utils.Platform;

/**
 * This model implements the advanced wizard support. A serializable data model is passed to the page views. The data isn't passed between views directly,
 * but only between the pages and the model. The initial data model provided to the wizard is never modified, but a deep copy is created and passed to the
 * pages to be shown.
 * <p>
 * The page flow follows the states: starting at the start state, each state determines the next state from the context and the current data, until a state
 * that refers to a page or a final state is reached.
 * <p>
 * After the wizard has been finished, the final state and the resulting model can be retrieved with <code>getResult()</code> and
 * <code>getResultModel()</code>. If the start state resolves to a final state without a page, the wizard isn't opened and that state is the result.
 * <p>
 * The page flow is only updated when the user uses "back"/"next". To track this, the model defines the <code>history</code> list, which contains the list of
 * pages the user has taken to get to the current state. The current page is always the first element (so <code>history.get(0)</code> returns the current
 * page). When navigating back, <code>getPreviousPage()</code> returns the second element in the history or <code>null</code> if there no previous element
 * exists.
 * <p>
 * There is no cycle detection and well-behaved classes needs to ensure no loops appear in their implementation. This code isn't synchronized, as it is only
 * used from the SWT thread.
 *
 */
public class WizardModel {
    /**
     * Passed unchanged to every nextState call and to every PageFactory.
     */
    final Object context;
    /**
     * The data for the pages, where the key is the corresponding factory.
     */
    final Map<PageFactory, ModelPage> pages = new HashMap<PageFactory, ModelPage>();
    final WizardDialog dialog;
    private final WizardHost host;
    final WizardCallbacks callbacks;

    /**
     * Index 0 is the current page. A page is pushed when a new page is shown and popped when
     * navigating back.
     */
    final List<PageFactory> history = new ArrayList<PageFactory>();
    /**
     * The initial model, which is copied when we are starting.
     */
    private final Serializable initialModel;

    /**
     * Every constant of this enum's type must implement WizardState, or the casts during
     * construction fail.
     */
    private final Enum startState;
    final String title;

    /**
     * The final state selected by the user.
     */
    Enum resultState;
    Serializable resultModel;

    public WizardModel(String title, Object context, Enum startState, Serializable initialModel) {
        this(title, context, startState, initialModel, getDefaultWidth(), getDefaultHeight());
    }

    /**
     * The order matters here. The pages map must be filled before shouldOpenDialog resolves
     * states. History must hold the first page before open(), because WizardHost.getStartingPage
     * reads history.get(0).
     */
    public WizardModel(String title, Object context, Enum startState, Serializable initialModel, int width, int height) {
        Preconditions.checkNotNull(startState);
        Preconditions.checkNotNull(initialModel);
        Preconditions.checkNotNull(title);
        this.title = title;
        this.startState = startState;

        // Copied so changes the caller makes later cannot reach the wizard.
        this.initialModel = deepCopy(initialModel);
        this.context = context;
        // Collects one ModelPage per distinct factory across all constants of the start state's
        // enum. Several states can share a page, and states without a factory get none.
        EnumSet.allOf(startState.getDeclaringClass()).stream().map(s -> {
            // Pages are keyed by factory, so a getter returning a fresh object on each call could
            // never find its page again.
            if (((WizardState) s).getPageFactory() != ((WizardState) s).getPageFactory()) {
                throw new IllegalArgumentException("The page provider needs to map to the same object instance each time the getter is called!");
            }
            return ((WizardState) s).getPageFactory();
        }).filter(p -> p != null).distinct().forEach(pageProvider -> {
            this.pages.put((PageFactory) pageProvider, new ModelPage(this, (PageFactory) pageProvider));
        });
        this.callbacks = new ModelCallbacks(this);
        this.host = new WizardHost(this);
        dialog = new WizardDialog(this, host, width, height);
        if (shouldOpenDialog()) {
            dialog.open();
        }
    }

    private static int getDefaultWidth() {
        return 850;
    }

    private static int getDefaultHeight() {
        int defaultHeight = 525;
        // Linux gets a taller default, 605 instead of 525.
        if (Platform.isLinux())
            defaultHeight = 605;

        return defaultHeight;
    }

    /**
     * Returns true if the wizard should be opened, which is when the start state resolves to a page.
     */
    private boolean shouldOpenDialog() {
        // Has a side effect. When the start state resolves to a final state without a page, the
        // result is set here and the dialog stays closed.
        ModelPage initialPageFactory;
        WizardState initialState;
        // If the start state has a page, use it.
        if (getPageOf((WizardState) startState) != null) {
            initialState = (WizardState) startState;
            initialPageFactory = getPageOf((WizardState) startState);
        } else {
            // No views exist yet, so resolving here only follows nextState over the initial data.
            initialState = resolveState((WizardState) startState, initialModel);
            if (initialState == null) {
                return false;
            }
            initialPageFactory = pages.get(initialState.getPageFactory());
            if (initialPageFactory == null) {
                if (initialState.isFinalState()) {
                    this.resultModel = initialModel;
                    this.resultState = (Enum) initialState;
                }
                return false;
            }
        }
        // The first page gets its own copy, so initialModel stays untouched.
        initialPageFactory.data = deepCopy(initialModel);
        initialPageFactory.state = initialState;

        history.add(0, initialPageFactory.pageFactory);
        return true;
    }

    /**
     * Return the current state based on the current page.
     */
    final WizardState getCurrentState() {
        // Requires at least one entry in history. Returns null until the current page has data.
        ModelPage currentPage = pages.get(history.get(0));
        if (currentPage.data != null) {
            return resolveState(currentPage.state, currentPage.data);
        }

        return null;
    }

    /**
     * Returns the page for the state.
     *
     * @param state
     */
    private ModelPage getPageOf(WizardState state) {
        ModelPage ret = state.getPageFactory() == null ? null : pages.get(state.getPageFactory());
        return ret;
    }

    /**
     * Returns the resolved state for the page.
     *
     * @param page
     */
    private WizardState getStateOf(ModelPage page) {
        // Null until the page has been shown with data and a state.
        if (page.data != null && page.state != null) {
            return resolveValidState(page.state, page.data);
        }

        return null;
    }

    /**
     * Resolves a state into the next state that is final or refers to a page. The data is copied first, and the view of the page of the given state, if any,
     * saves its input into the copy. The states are then iterated until a final state or a state with a page is reached.
     * <p>
     * Notes that the page of a final state might be null.
     *
     * @param state
     * @param initialData
     * @return The last state, or <code>null</code> if a state has no next state or returns itself.
     */
    private WizardState resolveState(WizardState state, Serializable initialData) {
        // Works on a copy, so a page's unsaved input can steer routing without changing page.data.
        Serializable pageData = deepCopy(initialData);
        WizardState potentialState = state;
        WizardState tmp;

        // Let the view of the current page save its input into the data.
        if (getPageOf(potentialState) != null) {
            WizardPage pageView = getPageOf(potentialState).view;
            if (pageView != null) {
                pageView.saveData(pageData);
            }
        }

        // Example: A (page 1) leads to B (no page), which leads to C (page 2); resolving A returns
        // C. Only a state pointing straight back to itself is caught, and longer cycles loop
        // forever.
        do {
            tmp = potentialState;
            // Iterate, due to states not representing a page or not being final.
            if (tmp.isFinalState()) {
                return tmp;
            }
            potentialState = potentialState.nextState(this.context, pageData);
            if (potentialState == null || potentialState == tmp) {
                // If it's the same or null, don't proceed.
                return null;
            }
            if (potentialState.getPageFactory() == null) {
                continue;
            } else if (pages.containsKey(potentialState.getPageFactory())) {
                return potentialState;
            } else {
                // Only reachable for a state whose factory was not collected from the start
                // state's enum.
                throw new IllegalStateException("State '" + potentialState + "' does refer to unknown page '" + potentialState.getPageFactory() + "'.");
            }
        } while (true);
    }

    /**
     * Special method to resolve which will return null when the resolved state does not correspond to a view and it additionally checks that the
     * state and the data are not null.
     *
     * @param state
     * @param initialData
     */
    private WizardState resolveValidState(WizardState state, Serializable initialData) {
        Preconditions.checkNotNull(state);
        Preconditions.checkNotNull(initialData);

        WizardState potentialState = resolveState(state, initialData);
        // If it's the same or null, don't proceed.
        if (potentialState == null) {
            return null;
        }

        if (getPageOf(potentialState) != null) {
            return potentialState;
        }

        return null;
    }

    @SuppressFBWarnings(value = "OBJECT_DESERIALIZATION", justification = "Object deserialization is only used for internal models")
    private Serializable deepCopy(Serializable object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // serialize and pass the object
            oos.writeObject(object);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return (Serializable) ois.readObject();
        } catch (Exception e) {
            throw new IllegalStateException("Could not serialize model.", e);
        }
    }

    /**
     * Returns the next page.
     *
     * @param page
     */
    final ModelPage getNextPage(ModelPage page) {
        WizardState st = getStateOf(page);
        if (st == null) {
            return null;
        } else {
            return getPageOf(st);
        }

    }

    /**
     * Returns the previous page.
     *
     * @param page
     */
    final ModelPage getPreviousPage(ModelPage page) {
        // The argument is not used; the previous page is always the second history entry.
        if (history.size() < 2) {
            return null;
        } else {
            return pages.get(history.get(1));
        }

    }

    /**
     * Called by the pages when they are hidden, which means that the page data is copied from the view to the model. This method will not copy any data from
     * the model to the view.
     *
     * @param page
     */
    final void onPageHidden(ModelPage page) {
        // A page that has never been shown has no data, so there is nothing to save.
        if (page.data != null) {
            page.view.saveData(page.data);
        }
    }

    /**
     * Called by the pages when they have been shown, which means that the page data is copied from the model to the view.
     *
     * @param page
     */
    final void onPageShown(ModelPage page) {
        // Runs asynchronously after the previous page was hidden, so its data has already been
        // saved by onPageHidden.
        ModelPage currentPage = pages.get(history.get(0));

        if (getPreviousPage(currentPage) == page) {
            // Remove current page, since we are navigating back.
            history.remove(0);
        } else if (history.get(0) != page.pageFactory) {
            // The page is not in the hierarchy, so copy the model of the current page onto the new page.
            boolean hadNoData = page.data == null;
            // The new page starts from the state the current page resolves to, using the current
            // page's data.
            page.state = getStateOf(currentPage);
            page.data = deepCopy(currentPage.data);
            if (!hadNoData) {
                page.view.saveData(page.data);
            }
            history.add(0, page.pageFactory);
        }

        // Every show reloads the view, including when the same page is shown again.
        page.view.loadData(page.data);
        page.setDescription(page.getDescription());
        this.callbacks.refresh();
    }

    /**
     * Returns the enum value of the final state selected by the user. Will return null if the user cancelled the dialog.
     */
    public Enum getResult() {
        return resultState;
    }

    /**
     * Retrieve the modified model. This method shouldn't be called without checking <code>getResult()</code> first.
     */
    public Serializable getResultModel() {
        // Returns a fresh copy on each call, or null when no result was set.
        Serializable ret = deepCopy(this.resultModel);
        return ret;
    }

    final void refresh() {
        // The container is null until the dialog has attached the host.
        IWizardContainer wc = host.getContainer();
        if (wc != null) {
            wc.updateButtons();
            wc.updateMessage();
            wc.updateTitleBar();
        }
    }

}
