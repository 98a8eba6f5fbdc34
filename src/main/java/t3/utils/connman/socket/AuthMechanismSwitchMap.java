/*
 * Package-private class that declares no fields, constructors or methods.
 */
package t3.utils.connman.socket;

class AuthMechanismSwitchMap {
}
