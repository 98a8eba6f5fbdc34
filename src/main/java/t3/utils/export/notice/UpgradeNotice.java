package t3.utils.export.notice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.utils.Resources2;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * A line at the top of a list of options the licence partly locks: a link to the page where a
 * bigger edition is bought, "to {what}", and one that reruns the given refresh once a licence was
 * activated meanwhile.
 */
public class UpgradeNotice extends Composite {

    public UpgradeNotice(Composite parent, String what, Runnable onRefresh) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().setColumns(2).setMargins(0, 0).build());
        setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        new Label(this, SWT.NONE).setImage(IconRegistry2.getIcon(IconKey.Info));
        Link link = new Link(this, SWT.WRAP);
        link.setText("<a href=\"upgrade\">Upgrade your licence</a> to " + what
                + ". Activated a licence already? <a href=\"refresh\">Refresh</a>");
        link.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        link.addListener(SWT.Selection, e -> {
            if ("refresh".equals(e.text)) {
                onRefresh.run();
            } else {
                String url = Resources2.BUY.withSource("export-wizard").getUrl();
                if (!Program.launch(url)) {
                    Logger.warn("Could not open {}", url);
                }
            }
        });
    }
}
