/*
 * Switches the page to listing users from all databases who hold the role: the caption label is
 * updated first, then the page is told via setShowAllUsers(true).
 */
package t3.eldanex.gui.useraccess.roles;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;

class RoleUsersSelectionListener extends SelectionAdapter
{
  final Label usersLabel;
  final ShareApiConfig page;

  RoleUsersSelectionListener(ShareApiConfig self, Label label)
  {
    super();
    page = self;
    usersLabel = label;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    usersLabel.setText("Users in all DBs who have been granted this role:");
    page.setShowAllUsers(true);
  }
}
