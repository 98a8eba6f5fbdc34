/*
 * Status levels for progress messages, each bound to an icon fetched from IconRegistry2 when the
 * enum initializes; IN_PROGRESS and INFO share the Info icon.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

public enum ProgressStatus
{
  SUCCESS(IconRegistry2.getIcon(IconKey.Tick)),
  FAILED(IconRegistry2.getIcon(IconKey.Warning)),
  IN_PROGRESS(IconRegistry2.getIcon(IconKey.Info)),
  INFO(IconRegistry2.getIcon(IconKey.Info)),
  ;
  
  Image image;
  
  ProgressStatus(final Image image)
  {
    this.image = image;
  }
  
  public Image getIcon()
  {
    return this.image;
  }
}
