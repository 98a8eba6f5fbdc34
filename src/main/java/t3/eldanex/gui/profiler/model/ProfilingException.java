package t3.eldanex.gui.profiler.model;

/**
 * A profiling request the server refused or could not answer; the error says which case it is,
 * so the panel can show the matching explanation instead of the raw server message.
 */
public class ProfilingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final ProfilerError error;

	public ProfilingException(ProfilerError error) {
		super(error.getMessage());
		this.error = error;
	}

	public ProfilerError getError() {
		return error;
	}
}
