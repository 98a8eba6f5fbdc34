/*
 * Copies a view by running one command against a database: the factory's command gets a create
 * entry naming the view, and the result or error goes to the callback once the command ends. run
 * is meant to run on its own thread, which it records for abort. The started and finished flags
 * report the worker's state through the task handle methods.
 */
package t3.utils.transfer;

import java.util.function.BiConsumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;

import app.utils.connman.CommandFactory;
import app.utils.connman.Connection2;
import app.utils.docsview.TaskHandle2;
import t3.utils.DocumentConverter;
import t3.utils.mongo.CommandResults;

public class ViewCopyWorker implements Runnable, TaskHandle2 {

    private boolean started;
    private boolean finished;

    /**
     * Called once at the end of run with an Exception or null, and a result message.
     */
    private final BiConsumer callback;
    private final Connection2 connection;
    private final CommandFactory commandFactory;
    private final String databaseName;
    private final String viewName;

    public ViewCopyWorker(Connection2 connection, CommandFactory commandFactory, String databaseName, String viewName, BiConsumer callback) {
        this.connection = connection;
        this.commandFactory = commandFactory;
        this.databaseName = databaseName;
        this.viewName = viewName;
        this.callback = callback;
        this.started = false;
        this.finished = false;
    }

    /** The thread running the command; abort interrupts it, which ends the command as "Interrupted". */
    private volatile Thread runner;

    @Override
    public void run() {
        runner = Thread.currentThread();
        started = true;
        Exception error = null;
        // The catch clauses go from specific to general: socket and interrupted errors are
        // MongoException subclasses, so they must be caught first.
        try{
            // The factory supplies the rest of the command; append adds "create" or replaces an
            // existing "create" value.
            Document command  =commandFactory.createCommand();
            command.append("create", viewName);
            Document rtrnv = connection.getDatabase(databaseName).runCommand(command);

            // A reply that isn't ok is turned into an exception carrying the server's message,
            // which the last catch clause logs and wraps.
            if(!CommandResults.isOk(rtrnv)) {
                throw new Exception(DocumentConverter.errorMessage(rtrnv));
            }
        }catch (MongoSocketException ex){
            error = new Exception("Connection error!", ex);
        }catch(MongoInterruptedException ex){
            // The cause is dropped, so the callback sees just "Interrupted".
            error = new Exception("Interrupted");
        }catch (MongoException ex) {
            error = new Exception("Database error!", ex);
        }catch (Exception ex) {
            Logger.error(ex, "Unexpected error");
            error = new Exception("An error occurred while copying a view", ex);
        }finally {
            Logger.debug("CopyViewWorker finished");
            finished = true;
            // Cleared so a later abort interrupts nothing.
            runner = null;
        }
        // Called outside the try, so it runs after finished is set; on success the error is null
        // and the message is "1 view copied.".
        callback.accept(error, error == null ? "1 view copied." : "");
    }

    @Override
    public boolean isAborted(){
        // Returns the started flag, set when run begins.
        return this.started;
    }

    @Override
    public boolean isPending() {
        // Returns the finished flag, set in the finally block.
        return this.finished;
    }

    @Override
    public void abort() {
        Thread thread = runner;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** One view is copied: nothing is read before the command ends. */
    @Override
    public long getTimeout() {
        return 0;
    }

    /** Views copied so far: 1 once the command has ended. */
    @Override
    public long getDeadline() {
        return finished ? 1 : 0;
    }
}
