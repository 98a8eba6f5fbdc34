/*
 * These are the modes the roles page can be in; in VIEW_2_6 the button states are left untouched
 * when the selection changes.
 */
package t3.eldanex.gui.useraccess.roles;

public enum EditMode
{
  ADD_NEW_2_6,
  EDIT_2_6,
  VIEW_2_6
}
