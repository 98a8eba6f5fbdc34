/*
 * Renders a MongoRole cell as the role's name and its own icon image; other elements get an empty
 * label and the default image.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.mongousers.model.MongoRole;

class RoleLabelProvider extends ColumnLabelProvider
{
  final ShareApiConfig page;

  RoleLabelProvider(ShareApiConfig shareApiConfig)
  {
    super();
    page = shareApiConfig;
  }

  @Override
  public String getText(Object element)
  {
    // instanceof is already false for null, so the explicit null check changes nothing.
    return (null != element && element instanceof MongoRole)
      ? ((MongoRole) element).getName()
      : "";
  }

  @Override
  public Image getImage(Object element)
  {
    return (null != element && element instanceof MongoRole)
      ? ((MongoRole) element).getIconImage()
      : super.getImage(element);
  }
}
