package t3.utils.accel;

@FunctionalInterface
public interface Action
{
    /**
     * Determines if the triggering key event should be cancelled.
     */
    boolean run();
}
