/*
 * Shared base for activation wizard pages that lays every page out as a navigation column beside a
 * content area. buildLayout builds the navigation from the wizard's page list and marks the entry
 * whose type matches the page's own getPageType. It then creates the content composite and hands
 * it to the subclass's buildContent. Helpers supply the title font, themed backgrounds, read-only
 * text and icon-plus-link rows that run a given Runnable. Pages must belong to an
 * ActivationWizard, because getWizard and getActivationWizard cast the owning wizard to that type.
 */
package t3.eldanex.gui.activation;

import java.util.LinkedHashSet;

import javax.annotation.Nonnull;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;

import t3.common.license.LicenseManager;
import t3.eldanex.gui.postinstall.ActivationWizard;
import t3.utils.Platform;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.gui.ColorRegistry;
import t3.utils.gui.FontCache;
import t3.utils.gui.FontKey;
import t3.utils.gui.LayoutFactory;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.DarkModeCheck;
import t3.utils.gui.theming.Theme;

public abstract class WizardPageBase extends BaseWizardPage {
    /**
     * Each page constructs its own LicenseManager instance, separate from the wizard's.
     */
    protected final LicenseManager licenseManager = new LicenseManager();

    public WizardPageBase(String name) {
        super(name);
    }

    /**
     * Called once from buildLayout with the right-hand content composite, and subclasses build all
     * their widgets there.
     */
    abstract void buildContent(Composite parent);

    /**
     * Decides which navigation entry is drawn bold with the selected bullet. Several pages may
     * return the same type.
     */
    @Nonnull
    public abstract PageType getPageType();

    @Override
    protected LayoutBuilder getLayoutBuilder() {
        return LayoutBuilder.create();
    }

    @Override
    protected void buildLayout(Composite parent) {
        // Two columns: navigation on the left and page content on the right, with zero spacing
        // between them.
        parent.setLayout(LayoutBuilder.create().setSpacing(0, 0).setColumns(2).build());
        parent.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());

        Composite pageNavigation = new Composite(parent, SWT.NONE);
        pageNavigation.setLayout(LayoutBuilder.create().setMargins(20, 20, 35, 0).build());
        pageNavigation.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(false, true).build());
        pageNavigation.addPaintListener(e -> WidgetUtils.drawBorder(
                e.gc,
                pageNavigation,
                Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
                true, false, false, false
        ));

        Image bullet = IconRegistry2.getIcon(IconKey.PostInstallBullet);
        Image bulletSelected = IconRegistry2.getIcon(IconKey.PostInstallBulletSelected);
        // A fixed RGB color from the registry, used for the whole navigation column and its
        // entries.
        Color background = ColorRegistry.getColor(229, 230, 229);
        LinkedHashSet<PageType> pageTypes = new LinkedHashSet<>();

        // one navigation entry per page type, in page order
        for (IWizardPage page : getActivationWizard().getPages()) {
            // Pages are matched to entries by name. A name that PageType.fromString does not
            // recognise gives null and no entry. Pages that share a name, such as the Finish
            // pages, add only the first entry because the set blocks repeats.
            PageType pageType = PageType.fromString(page.getName());

            if (pageType != null) {
                if (!pageTypes.contains(pageType)) {
                    pageTypes.add(pageType);

                    Composite composite = new Composite(pageNavigation, SWT.NONE);
                    composite.setLayout(LayoutBuilder.create().setMargins(0, 0, 0, 10).setColumns(2).build());
                    composite.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());

                    Label labelIcon = new Label(composite, SWT.NONE);
                    labelIcon.setLayoutData(GridDataBuilder.createFilled().setAlignment(SWT.FILL, SWT.TOP).build());

                    Label label = new Label(composite, SWT.NONE);
                    label.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setAlignment(SWT.FILL, SWT.TOP).build());
                    label.setText(pageType.getText());

                    labelIcon.setBackground(background);
                    label.setBackground(background);
                    composite.setBackground(background);

                    // For example, while any page whose type is Finish is shown, the Finish entry
                    // gets the selected bullet and the bold default font.
                    if ((pageType == getPageType())) {
                        labelIcon.setImage(bulletSelected);
                        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
                    } else {
                        labelIcon.setImage(bullet);
                    }
                }
            }
        }

        pageNavigation.setBackground(background);

        Composite pageContent = new Composite(parent, SWT.NONE);
        pageContent.setLayout(LayoutBuilder.create().setMargins(1, 0, 1, 1).build());
        pageContent.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        pageContent.addPaintListener(e -> WidgetUtils.drawBorder(
                e.gc,
                pageContent,
                Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
                true, false, true, false
        ));

        // Subclass content is built last, after the navigation, so it fills the second column.
        buildContent(pageContent);
    }

    /**
     * Recurses through nested composites. Tables are Composites in SWT but are skipped and keep
     * their own background. Other controls keep theirs too, except links, labels and, on Windows
     * only, buttons.
     */
    protected void applyBackground(Composite parent) {
        Color bgColor = Theme.getColor(
                "registration-content-background",
                Display.getDefault().getSystemColor(SWT.COLOR_WHITE)
        );
        parent.setBackground(bgColor);

        for (Control control : parent.getChildren()) {
            if (control instanceof Composite && !(control instanceof Table)) {
                applyBackground((Composite) control);
            } else if (control instanceof Link || control instanceof Label) {
                control.setBackground(bgColor);
            } else if (control instanceof Button && Platform.isWindows()) {
                // buttons only get the background on Windows
                control.setBackground(bgColor);
            }
        }
    }

    public StyledText createReadOnlyText(Composite parent, String text) {
        // SWT.MULTI without a wrap style, so long lines are not wrapped, and the caller sets the
        // layout data.
        StyledText readOnlyText = new StyledText(parent, SWT.MULTI);
        readOnlyText.setEditable(false);
        readOnlyText.setText(text);

        return readOnlyText;
    }

    protected Font getTitleFont() {
        return FontCache.getFont(FontKey.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, WidgetUtils.getDisplay());
    }

    protected Link addLinkRow(Composite parent, IconKey iconKey, String text, Runnable runnable) {
        // A null iconKey gives a one-column row that holds just the link.
        boolean hasIcon = iconKey != null;

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutFactory.createLayout(hasIcon ? 2 : 1));

        if (hasIcon) {
            new Label(composite, SWT.NONE).setImage(IconRegistry2.getIcon(iconKey));
        }

        Link link = new Link(composite, SWT.NONE);
        // The whole text is wrapped in one anchor, so every part of it is clickable.
        link.setText("<a>" + text + "</a>");
        link.addSelectionListener(new RunnableLinkListener(this, runnable));

        if (Platform.isMac() && !DarkModeCheck.INSTANCE.isEnabled()) {
            // re-apply the link's background explicitly on macOS outside the dark theme
            link.setBackground(link.getBackground());
        }

        return link;
    }

    public ActivationWizard getActivationWizard() {
        // Throws ClassCastException if the page was added to a wizard of another type.
        return (ActivationWizard) super.getWizard();
    }

    @Override
    public IWizard getWizard() {
        // Overridden so callers that go through the IWizard interface also get the
        // ActivationWizard.
        return getActivationWizard();
    }
}
