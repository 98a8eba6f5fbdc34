/*
 * Runs a ScriptJob's units one after another on a background thread. For each unit it parses the
 * script, rewrites it as formatted statements, passes the result to a per-connection
 * ScriptExecutionState's formatOutput and writes the output to the unit's target file. run claims
 * the job id in MigrationRegistry and builds a parent ProgressTask whose success and error
 * handlers both mark the job stopped and release resources. It then creates one ConnectionRef and
 * one state per distinct connection id before starting the worker. Each unit gets a child task
 * that records its output file or its error.
 */
package t3.eldanex.gui.scriptrun;

import com.google.common.base.Joiner;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.intellishell.ScriptExecutionState;
import t3.eldanex.gui.model.ScriptJob;
import t3.eldanex.gui.model.ScriptUnit;
import t3.naming.IdFormatter;
import t3.utils.BinaryTypeNames;
import t3.utils.NamedThread;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionProfile;
import app.utils.connman.ProgressIndicator;
import app.utils.connman.provider.ConnectionRef;
import app.utils.connman.provider.ConnectionRefFactory;
import app.utils.docsview.MessageLevel;
import dbtool.utils.export.FileDataSource;
import t3.utils.editor.diagnostics.ParseIssue;
import t3.utils.progress.ProgressJobFactory;
import t3.utils.progress.ProgressOption;
import t3.utils.progress.ProgressTask;
import t3.utils.shell.parse.ParsedScript;
import t3.utils.shell.parse.StatementInfo;
import t3.utils.transfer.MigrationRegistry;

public class ScriptRunner {

    private final ProgressJobFactory taskManager;
    /**
     * Raw Supplier whose value is cast to Composite both in the constructor and after every unit,
     * so it must always yield a Composite.
     */
    private final Supplier shellSupplier;
    /**
     * One indicator shared by every run of this runner; it is attached to each state on that
     * state's first use and reset after each unit.
     */
    private final ProgressIndicator progressIndicator;

    public ScriptRunner(ProgressJobFactory taskManager, Supplier shellSupplier) {
        this.taskManager = taskManager;
        this.shellSupplier = shellSupplier;
        // The supplier is called here, so it must already return a live Composite when the runner
        // is constructed.
        progressIndicator = new ProgressIndicator((Composite) shellSupplier.get());
        progressIndicator.reset();
    }

    public void run(ScriptJob scriptJob, boolean isRetry) {
        // lock the job by its id so that there is only one concurrent script job per units of the same job id
        boolean shouldContinue = MigrationRegistry.getInstance().tryStart(scriptJob.getJobId());
        // A first attempt that cannot claim the job shows a dialog and returns before any task
        // exists; a retry goes on to build the task so the same failure can be reported against
        // it.
        if (!isRetry && !shouldContinue) {
            MigrationRegistry.getInstance().showErrorDialog("IntelliShell Script", "One or more units of this IntelliShell scripts are already running.", shellSupplier);
            return;
        }

        // Both maps are keyed by the unit's connection id. They are filled before the worker
        // starts and are only read afterwards.
        final Map<UUID, ConnectionRef> connections = new HashMap<>();
        final Map<UUID, ScriptExecutionState> states = new HashMap<>();
        // Holds the ids of connections whose state was initialized in this run. It drives the
        // final release and the per-unit release on cancellation.
        final ArrayList<UUID> cancelledIds = new ArrayList<>();
        // Calls passing cancelledIds release every execution state; other calls release only the
        // states whose id is in the given list. Only connections whose id is in the given
        // non-empty list are disconnected, so an empty list disconnects nothing.
        final Consumer<List<UUID>> tryReleaseConnections
                = (List<UUID> ids) -> {
            // The lock is on the list passed in: cancelledIds for the final release, or a fresh
            // one-element list from a unit's error handler.
            synchronized (ids) {
                for (Map.Entry<UUID, ScriptExecutionState> entry : states.entrySet()) {
                    if (ids != cancelledIds && !ids.contains(entry.getKey())) {
                        continue;
                    }
                    if (null != entry.getValue()) {
                        entry.getValue().release();
                    }
                }
                for (Map.Entry<UUID, ConnectionRef> entry : connections.entrySet()) {
                    if (!CollectionUtils.isNotEmpty(ids)
                            || !ids.contains(entry.getKey())
                            || null == entry.getValue()) {
                        continue;
                    }
                    entry.getValue().disconnect();
                }
            }
        };

        ProgressTask progressTask = taskManager.newJob()
                .onSuccess(s -> {
                    MigrationRegistry.getInstance().markStopped(scriptJob.getJobId());
                    tryReleaseConnections.accept(cancelledIds);
                    return null;
                })
                .onError(error -> {
                    MigrationRegistry.getInstance().markStopped(scriptJob.getJobId());
                    tryReleaseConnections.accept(cancelledIds);
                })
                .name(String.format("IntelliShell Script Task - %s", IdFormatter.getInstance().format(scriptJob.getJobId())))
                .options(ProgressOption.INDETERMINATE_PROGRESS)
                .cancellable(true)
                .description("IntelliShell Script " + BinaryTypeNames.pluralize(scriptJob.getUnits().size(), "unit"))
                .build();

        if (isRetry && !shouldContinue) {
            MigrationRegistry.getInstance().reportFailure("IntelliShell Script", "One or more units of this intelliShell scripts are already running.", progressTask);
            return;
        }

        progressTask.log(String.format("IntelliShell Script task executing %d units", scriptJob.getUnits().size()), MessageLevel.NORMAL);

        // prepare one connection and one execution state per source connection
        for (ScriptUnit scriptUnit : scriptJob.getUnits()) {
            // Deduplicates by connection id: units on connections X, X and Y produce two refs and
            // two states, and the first two units share one.
            if (null == states.get(scriptUnit.getConnectionId())) {
                ConnectionProfile sourceConnection = (ConnectionProfile) ConnectionManager.getInstance().getConnection(scriptUnit.getConnectionId());
                if (sourceConnection == null) {
                    Logger.error((new StringBuilder()).append("Could not resolve source connection for executing IntelliShell script: ").append(scriptUnit.getConnectionId()).toString());
                }
                // The ref is created even when the profile lookup failed and logged; the unit
                // using it fails later inside the worker's try block.
                ConnectionRef conRef = ConnectionRefFactory.create(sourceConnection);
                ScriptExecutionState scriptExecutionState = null;
                scriptExecutionState = new ScriptExecutionState();
                connections.put(scriptUnit.getConnectionId(), conRef);
                states.put(scriptUnit.getConnectionId(), scriptExecutionState);
            }
        }

        // execute job steps
        new NamedThread(() -> {
            // Units run strictly in the order getUnits returns them, and each unit finishes before
            // the next starts.
            for (ScriptUnit u : scriptJob.getUnits()) {
                String script = u.getScript();
                ProgressTask unitTask = taskManager.newJob()
                        .parent(progressTask)
                        .styledDescription((null != u.getSourceLabel().getDatabaseName())
                                ? new StyledString("Unit#: ").append(u.getUnitNumber().toString()).append(" DB: ").append(u.getSourceLabel().getDatabaseName())
                                : new StyledString("Unit#: ").append(u.getUnitNumber().toString()).append(" Server: ").append(u.getSourceLabel().getConnectionName()))
                        .onError(error -> {
                            // Only errors whose message is exactly Cancelled trigger a release.
                            // Removing the id afterwards ensures that connection is released at
                            // most once from here.
                            if (null != u.getConnectionId() && error instanceof Exception && "Cancelled".equals(error.getMessage())) {
                                if (cancelledIds.contains(u.getConnectionId())) {
                                    List<UUID> ids = new ArrayList<>();
                                    ids.add(u.getConnectionId());
                                    tryReleaseConnections.accept(ids);
                                    cancelledIds.remove(u.getConnectionId());
                                }
                            }
                        })
                        .options(ProgressOption.NO_DONE_MESSAGE_IN_DESCRIPTION, ProgressOption.ADD_PROGRESS_AT_END)
                        .build();
                try {
                    unitTask.log("IntelliShell Script execution in progress ...", MessageLevel.NORMAL);
                    ParsedScript parsedScript = ParsedScript.parse(script, false);
                    String scriptOutput = null;
                    // Parse errors become an exception whose message comes from buildErrorMessage,
                    // so the unit fails in the catch block below without running.
                    if (null != parsedScript && CollectionUtils.isNotEmpty(parsedScript.getErrors())) {
                        throw new Exception(buildErrorMessage(parsedScript.getErrors()));
                    }
                    if (null == u.getTarget() || !u.getTarget().isValid()) {
                        throw new Exception("IntelliShell Script target file is not valid");
                    }

                    // The cast expects a FileDataSource container; any other container throws
                    // ClassCastException, which the catch block turns into a unit error.
                    Path outputFilePath = u.export(((FileDataSource) u.getTarget().getContainer()).getPath());
                    StringBuilder scriptBuilder = new StringBuilder();
                    // Replaces the raw script with one formatted statement per line: two
                    // statements s1 and s2 become s1, newline, s2, newline.
                    for (StatementInfo statementInfo : parsedScript.getStatements()) {
                        scriptBuilder.append(t3.utils.shell.format.StatementTextFormatter.formatStatement(statementInfo.getStatement(), true));
                        scriptBuilder.append('\n');
                    }
                    script = scriptBuilder.toString();

                    ScriptExecutionState state = states.get(u.getConnectionId());
                    if (null != state) {
                        // The first unit on a connection initializes the shared state. Its
                        // connection id is recorded in cancelledIds so the final cleanup
                        // disconnects it.
                        if (!state.isInitialized()) {
                            Connection sourceConnection = connections.get(u.getConnectionId()).getConnection();
                            if (null != sourceConnection && !cancelledIds.contains(sourceConnection.getId())) {
                                cancelledIds.add(sourceConnection.getId());
                            }
                            state.setConnection(sourceConnection);
                            state.attach(progressIndicator);
                        }
                        // The database is set for every unit because units sharing one state may
                        // each name a different database.
                        state.setDatabase(u.getSourceLabel().getDatabaseName());
                        // When the state is not ready, nothing is written and the unit is marked
                        // neither successful nor failed.
                        if (state.isReady()) {
                            scriptOutput = states.get(u.getConnectionId()).formatOutput(script);
                            t3.utils.shell.support.io.text.TextWriter writer = new t3.utils.shell.support.io.text.FileTextWriter(outputFilePath);
                            writer.open();
                            writer.append(scriptOutput);
                            writer.close();
                            // The completion message goes to the unit at NOLOG level; the output
                            // file path is attached only after the unit is marked successful.
                            unitTask.log("IntelliShell Script execution completed", MessageLevel.NOLOG);
                            unitTask.setSuccessful(true);
                            unitTask.addOutput(outputFilePath);
                        }
                    } else {
                        // A missing state is reported as a unit error without throwing, so the
                        // loop moves on to the next unit.
                        Exception exception = new Exception("Unable to fetch connection for the unit : " + u.getUnitId());
                        unitTask.error("Failed with error : ", exception, true);
                    }
                } catch (Exception exception) {
                    unitTask.log("Failed : " + exception.getMessage(), MessageLevel.NOLOG);
                    unitTask.error("Failed with error : ", exception, true);
                } finally {
                    // Runs for every unit, including failures, so the shared indicator starts
                    // clean for the next unit. The bar is touched on the UI thread only.
                    ((Composite) shellSupplier.get()).getDisplay().asyncExec(progressIndicator::reset);
                }
            }

            progressTask.log(String.format("IntelliShell Script task execution", scriptJob.getUnits().size()), MessageLevel.NORMAL);
            // Reached only after every unit has been attempted, since each unit's failures are
            // caught inside the loop.
            progressTask.done();
        }, "IntelliShellScriptService::executeIntelliShellScript").start();
    }


    /**
     * Returns an empty string for null or empty input. Otherwise the text starts with a header
     * naming the error count, followed by one line per issue.
     */
    public String buildErrorMessage(List<ParseIssue> errors) {
        if (CollectionUtils.isEmpty(errors)) {
            return "";
        } else {
            List<String> errorMessages = errors.stream()
                    .map(error -> "Error at line " + (error.getLine() + 1) + ", position " + error.getColumn() + ": " + error.getMessage())
                    .collect(Collectors.toList());
            // Caps the list at ten messages plus an ellipsis: 12 issues give 11 entries, and
            // pluralForm receives 11.
            if (errorMessages.size() > 10) {
                List<String> subList = new ArrayList<>(errorMessages.subList(0, 10));
                subList.add("...");
                errorMessages.clear();
                errorMessages.addAll(subList);
            }
            if (CollectionUtils.isNotEmpty(errorMessages)) {
                return "The script cannot be run as it contains the following "
                        + BinaryTypeNames.pluralForm("error", errorMessages.size())
                        + ":\n\n" + Joiner.on('\n').join(errorMessages);
            } else {
                return "The script cannot be run as it contains errors.";
            }
        }
    }

}
