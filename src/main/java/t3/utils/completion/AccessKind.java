/*
 * Tells getCallContext's result whether the enclosing access is a call or an index.
 */
package t3.utils.completion;

public enum AccessKind {
	FunctionCall, IndexAccess;
}
