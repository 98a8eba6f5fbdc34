package t3.eldanex.gui.profiler.model;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.TextStyle;

import t3.utils.gui.dialogs.styles.ProfilerModel;

/**
 * The states of the query profiler that the info box of the panel explains to the user, each
 * with a short title, the explanation and the look of the box that shows it.
 */
public enum ProfilerError {

	OFF("Profiling is off.",
			"Turn profiling on to record operations slower than 100 ms; the results list them once they occur.",
			ProfilerModel.INFO),
	NO_PERMISSION("Not authorized.",
			"Your user is not allowed to read or change the profiling level of this database.",
			ProfilerModel.ERROR),
	UNSUPPORTED("Not supported.", "The server does not support the database profiler.", ProfilerModel.WARNING),
	UNABLE_TO_GET_PROFILING_STATUS("Unknown profiling status.",
			"The profiling level of this database could not be read.", ProfilerModel.ERROR),
	UNABLE_TO_SET_PROFILING_STATUS("Profiling not changed.",
			"The profiling level of this database could not be changed.", ProfilerModel.ERROR),
	QUERY_PROFILER_INFO_MESSAGE("Query Profiler",
			"Profiling records operations slower than 100 ms in the system.profile collection of the database. "
					+ "It adds load to the server, so turn it off when you are done.",
			ProfilerModel.INFO);

	private final String title;
	private final String message;
	private final ProfilerModel model;

	ProfilerError(String title, String message, ProfilerModel model) {
		this.title = title;
		this.message = message;
		this.model = model;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	/** The look of the info box showing this state. */
	public ProfilerModel getModel() {
		return model;
	}

	/** Title in bold followed by the explanation, as the info box shows it. */
	public StyledString getStyledFullMessage() {
		StyledString text = new StyledString(title, BOLD);
		text.append(" ").append(message);
		return text;
	}

	private static final Styler BOLD = new Styler() {
		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.font = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		}
	};
}
