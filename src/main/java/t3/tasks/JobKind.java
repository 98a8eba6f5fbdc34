package t3.tasks;

/**
 * A choice of how a task runs (once, repeated...) that puts the task dialog's controls into its
 * state when it is picked.
 */
@FunctionalInterface
public interface JobKind {

    void apply();
}
