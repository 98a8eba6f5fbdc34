/*
 * Renders a MongoUser cell as "name @ database" with the shared MongoUser icon, so user reader in
 * database admin shows as "reader @ admin". Other elements get an empty label and the default
 * image.
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.mongousers.model.MongoUser;

class TargetLabelProvider extends ColumnLabelProvider
{
  final ShareApiConfig page;

  TargetLabelProvider(ShareApiConfig shareApiConfig)
  {
    super();
    page = shareApiConfig;
  }

  @Override
  public String getText(Object element)
  {
    return (null != element && element instanceof MongoUser)
      ? ((MongoUser) element).getName()+" @ "+((MongoUser) element).getDatabaseName()
      : "";
  }

  @Override
  public Image getImage(Object element)
  {
    return (element instanceof MongoUser)
      ? MongoUser.getIcon()
      : super.getImage(element);
  }

}
