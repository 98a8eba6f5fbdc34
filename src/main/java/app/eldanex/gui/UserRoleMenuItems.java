package app.eldanex.gui;

import t3.utils.gui.ContextMenuItem;

/**
 * The Manage Users and Manage Roles entries of the Database menu.
 */
final class UserRoleMenuItems {
    private final ContextMenuItem users;
    private final ContextMenuItem roles;

    UserRoleMenuItems(ContextMenuItem users, ContextMenuItem roles) {
        this.users = users;
        this.roles = roles;
    }

    ContextMenuItem usersItem() {
        return users;
    }

    ContextMenuItem rolesItem() {
        return roles;
    }
}
