/*
 * Static helpers for the stored-function dialogs: a rename prompt checked by a name validator, an
 * overwrite question wrapped as a supplier, error and message boxes that all go through one error
 * dialog, and a removal question whose name list formatList builds. They keep no state, and every
 * method takes the shell to open over.
 */
package t3.eldanex.gui.storedfunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.BinaryTypeNames;
import t3.utils.widgets.FunctionNameValidator;
import t3.utils.gui.dialogs.MessageDialogs;

public class FunctionDialogs
{
	/**
	 * Returns the new name, or null when the dialog is cancelled or the name is left as it was, so
	 * callers can treat null as nothing to do.
	 */
	public static String promptRename(Shell shell, String currentName) {
		InputDialog dlg = new InputDialog(shell,
				"Rename function",
				"Rename " + currentName + " to...",
				currentName,
				new FunctionNameValidator());
		dlg.setBlockOnOpen(true);
		if(dlg.open() != InputDialog.OK) {
			// cancelled
			return null;
		}
		String newName = dlg.getValue();
		if(currentName.equals(newName)) {
			// no change
			return null;
		}
		return newName;
	}
	
	public static BooleanSupplier confirmOverwrite(Shell parent, String fname) {
		return () -> {
			List<Boolean> proceed = new ArrayList<>(1);
			// The question runs through syncExec on the default display, so the supplier can be
			// called off the UI thread; the list carries the answer out of the lambda, and button
			// 0 is Overwrite.
			Display.getDefault().syncExec(() -> proceed.add(MessageDialogs.showQuestion(parent,
			        fname,
			        String.format("A function with this name already exists in this database.%n%n" +
			                "Do you want to overwrite?"),
			        5,
			        new String[] {"Overwrite", "Cancel"}, 0) == 0));
			// An empty list yields true, which means go ahead with the overwrite.
			return proceed.isEmpty() ? true : proceed.get(0);
		};
	}

	/**
	 * A plain message is the error dialog with no throwable.
	 */
	public static void showMessage(Shell parent, String text) {
		showError(parent, text, null);
	}
	public static void showException(Shell shell, Throwable t) {
		showError(shell, "", t);
	}
	public static void showError(Shell shell, String errorMessage, Throwable t) {
		MessageDialogs.showErrorDialog(shell, "JS Function Error", errorMessage, t);
	}
	
	
	public static boolean confirmRemove(Shell parent, String functionList) {
		// True only when the first button, Remove, is chosen.
		return MessageDialogs.showQuestion(parent,
				"Remove function(s)",
				String.format("Are you sure you want to remove the following function(s)?%n%n%s",
				         functionList),
				5,
				 new String[] {"Remove", "Cancel"}, 0) == 0;
	}

	public static String formatList(List<String> functionNames) {
		// The join is given a limit of 20, matching the check below: for 25 names the text ends
		// with a line of ... and then (25 total).
		StringBuilder functionList = new StringBuilder(
				BinaryTypeNames.join("\n", functionNames, 20));
		if(functionNames.size() > 20) {
			functionList.append("\n...\n(").append(functionNames.size()).append(" total)");
		}
		return functionList.toString();
	}
	
}
