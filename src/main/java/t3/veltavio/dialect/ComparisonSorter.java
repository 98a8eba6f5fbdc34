package t3.veltavio.dialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.pmw.tinylog.Logger;

import app.veltavio.BoundStatement;
import app.veltavio.SqlExecutionException;
import app.veltavio.SqlStatementFactory;
import app.veltavio.SqlRenderable;
import app.veltavio.builder.StatementBuilder;
import t3.veltavio.access.MetadataConnection;
import t3.veltavio.access.RowCursor;
import t3.veltavio.columns.RowSchema;
import t3.veltavio.tosql.ResourceType;
import t3.veltavio.connection.SqlConnection;

/**
 * An open session on a SQL server: the JDBC connection with the dialect it was opened by. Closing
 * it closes the connection and then what was opened for it (an SSH tunnel).
 */
public class ComparisonSorter extends MetadataConnection implements AutoCloseable {

    private final SqlDialect dialect;
    private final SqlConnection settings;
    private final Connection connection;
    private final Supplier<StatementBuilder> statementBuilders;
    private final List<AutoCloseable> closeActions = new ArrayList<>();

    public ComparisonSorter(SqlDialect dialect, SqlConnection settings, Connection connection, Supplier<StatementBuilder> statementBuilders) {
        super(connection);
        this.dialect = dialect;
        this.settings = settings;
        this.connection = connection;
        this.statementBuilders = statementBuilders;
    }

    /** Runs action after the connection is closed; returns this session. */
    public ComparisonSorter onClose(AutoCloseable action) {
        closeActions.add(action);
        return this;
    }

    public SqlDialect getDialect() {
        return dialect;
    }

    /** The saved connection the session was opened for. */
    public SqlConnection getSettings() {
        return settings;
    }

    /** A new statement builder of the server's SQL flavour. */
    public StatementBuilder createStatementBuilder() {
        return statementBuilders.get();
    }

    /**
     * Runs a query and reads its rows in batches of batchSize (the driver's fetch size; 0 or less
     * leaves the driver's default).
     */
    public RowCursor query(String sql, int batchSize) {
        try {
            Statement statement = connection.createStatement();
            try {
                if (batchSize > 0) {
                    statement.setFetchSize(batchSize);
                }
                return new RowCursor(statement, statement.executeQuery(sql));
            } catch (SQLException e) {
                statement.close();
                throw e;
            }
        } catch (SQLException e) {
            throw new SqlExecutionException(sql, "", e);
        }
    }

    /** Makes the session's tables default to schema (for MySQL/MariaDB: the database). */
    public void useSchema(String schema) {
        if (schema == null || schema.isEmpty()) {
            return;
        }
        try {
            if (dialect.getFormat().isMySQL()) {
                connection.setCatalog(schema);
            } else {
                connection.setSchema(schema);
            }
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not use schema " + schema, e);
        }
    }

    public void setAutoCommit(boolean autoCommit) {
        try {
            connection.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not set autocommit to " + autoCommit, e);
        }
    }

    public void commit() {
        try {
            connection.commit();
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not commit", e);
        }
    }

    public DatabaseMetaData getDatabaseMetaData() {
        try {
            return connection.getMetaData();
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not read the database's metadata", e);
        }
    }

    /**
     * Runs a query whose condition values are parameters: the factory's text with its
     * placeholders, bound in order to params (ResourceType values). Returns all rows.
     */
    public List<RowSchema> executeQuery(SqlStatementFactory query, List params) {
        String sql = query.toSqlString();
        try {
            PreparedStatement statement = connection.prepareStatement(sql);
            int index = 1;
            for (Object param : params) {
                ((ResourceType) param).bind(statement, index++);
            }
            try (RowCursor rows = new RowCursor(statement, statement.executeQuery())) {
                return rows.readAll();
            }
        } catch (SQLException e) {
            throw new SqlExecutionException(sql, "", e);
        }
    }

    /**
     * Runs the statements in their order and returns the number of rows they changed (statements
     * whose count the driver does not report count 0). Statements with bound values run as
     * prepared statements, consecutive ones of the same text in one JDBC batch; others run as
     * plain statements, consecutive ones in one batch.
     */
    public int executeBatch(List<SqlRenderable> statements) {
        int rows = 0;
        String describe = "a batch of " + statements.size() + " statements";
        try {
            PreparedStatement prepared = null;
            String preparedSql = null;
            Statement plain = null;
            try {
                for (SqlRenderable sql : statements) {
                    if (sql instanceof BoundStatement) {
                        BoundStatement bound = (BoundStatement) sql;
                        if (plain != null) {
                            rows += run(plain);
                            plain = null;
                        }
                        if (prepared != null && !bound.getSql().equals(preparedSql)) {
                            rows += run(prepared);
                            prepared = null;
                        }
                        if (prepared == null) {
                            preparedSql = bound.getSql();
                            prepared = connection.prepareStatement(preparedSql);
                        }
                        int index = 1;
                        for (ResourceType param : bound.getParameters()) {
                            param.bind(prepared, index++);
                        }
                        prepared.addBatch();
                    } else {
                        if (prepared != null) {
                            rows += run(prepared);
                            prepared = null;
                        }
                        if (plain == null) {
                            plain = connection.createStatement();
                        }
                        plain.addBatch(sql.toSqlString());
                    }
                }
                if (prepared != null) {
                    rows += run(prepared);
                    prepared = null;
                }
                if (plain != null) {
                    rows += run(plain);
                    plain = null;
                }
            } finally {
                if (prepared != null) {
                    prepared.close();
                }
                if (plain != null) {
                    plain.close();
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new SqlExecutionException(describe, "", e);
        }
    }

    /** Executes the statement's batch, closes it and returns the rows changed. */
    private static int run(Statement statement) throws SQLException {
        try {
            int rows = 0;
            for (int count : statement.executeBatch()) {
                rows += Math.max(count, 0);
            }
            return rows;
        } finally {
            statement.close();
        }
    }

    @Override
    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            Logger.warn(e, "Could not close the SQL connection");
        }
        for (AutoCloseable action : closeActions) {
            try {
                action.close();
            } catch (Exception e) {
                Logger.warn(e, "Could not release what the SQL connection used");
            }
        }
    }
}
