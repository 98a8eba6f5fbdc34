package t3.utils.gui.licensing.ui;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.icons.IconKey;

/**
 * The button of a licence card: its text, its icon (may be null) and what it does, given the
 * card it sits on.
 */
final class Command {
    final String description;
    final IconKey icon;
    final Consumer<Composite> onSelect;

    Command(String description, IconKey icon, Consumer<Composite> onSelect) {
        this.description = description;
        this.icon = icon;
        this.onSelect = onSelect;
    }
}
