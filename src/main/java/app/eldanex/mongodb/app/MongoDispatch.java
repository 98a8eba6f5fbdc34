package app.eldanex.mongodb.app;

import eldanex.mongodb.app.AppStartup;

/**
 * Runs server calls that the UI has to wait for, such as renaming a shared folder, without
 * freezing the window: see {@link AppStartup#runOffloaded(Runnable)}.
 */
public final class MongoDispatch {

    private MongoDispatch() {
    }

    /**
     * Runs the task and returns when it is done. Called on the UI thread, the task runs on a
     * thread of its own while the window keeps handling events; elsewhere it runs at once.
     */
    public static void runBlocking(Runnable task) {
        AppStartup.runOffloaded(task);
    }
}
