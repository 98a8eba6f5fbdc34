/*
 * Pairs an icon with a text description for display; ResourceType implements it, and
 * ConflictResolution uses it to show an item's type.
 */
package app.sharing;

import t3.utils.gui.icons.IconKey;

public interface IconDescribed {

    IconKey getIcon();

    String getDescription();

}
