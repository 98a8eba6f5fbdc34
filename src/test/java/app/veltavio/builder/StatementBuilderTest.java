package app.veltavio.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.veltavio.SqlFormat;
import t3.veltavio.query.CopyFormat;
import t3.veltavio.query.EncryptedSecret;
import t3.veltavio.query.SelectQuery;
import t3.veltavio.tosql.ColumnValue;
import t3.veltavio.tosql.ResourceType;
import t3.veltavio.tosql.SqlType;

/** The SQL each flavour is written in: quoting, placeholders, and the literal form of scripts. */
class StatementBuilderTest {

    @Test
    void insertsKeepValuesAsParametersAndWriteThemAsEscapedLiteralsInScripts() {
        List<ColumnValue> values = Arrays.asList(
                new ColumnValue("t.name", new ResourceType(SqlType.TEXT, "Ann O'Hara")),
                new ColumnValue("t.note", null),
                new ColumnValue("t.active", new ResourceType(SqlType.BOOL, true)));

        app.veltavio.BoundStatement postgres = (app.veltavio.BoundStatement) SqlFormat.POSTGRE.createStatementBuilder()
                .insertInto("t", List.of("name", "note", "active")).withValues(values);
        assertEquals("INSERT INTO \"t\" (\"name\", \"note\", \"active\") VALUES (?, ?, ?)", postgres.getSql());
        assertEquals("INSERT INTO \"t\" (\"name\", \"note\", \"active\") VALUES ('Ann O''Hara', NULL, TRUE)", postgres.toSqlString());

        assertEquals("INSERT INTO `t` (`name`, `note`, `active`) VALUES ('Ann O''Hara', NULL, TRUE)",
                SqlFormat.MYSQL.createStatementBuilder().insertInto("t", List.of("name", "note", "active")).withValues(values).toSqlString());
        assertEquals("INSERT INTO [t] ([name], [note], [active]) VALUES ('Ann O''Hara', NULL, 1)",
                SqlFormat.MSSQL.createStatementBuilder().insertInto("t", List.of("name", "note", "active")).withValues(values).toSqlString());
    }

    @Test
    void keyedSelectsRepeatTheKeyConditionPerRowAndSayTheLimitInTheFlavoursWay() {
        CopyFormat key = EncryptedSecret.allEqual(List.of("a", "b"));
        StatementBuilder postgres = SqlFormat.POSTGRE.createStatementBuilder();
        postgres.setTarget("shop.public", "orders");
        assertEquals("SELECT \"id\" FROM \"shop\".\"public\".\"orders\" WHERE ((\"a\" = ? AND \"b\" = ?) OR (\"a\" = ? AND \"b\" = ?))",
                postgres.build(SelectQuery.select(List.of("id")).from("shop.public.orders").where(EncryptedSecret.anyOf(List.of(key, key)))).toSqlString());

        StatementBuilder sqlServer = SqlFormat.MSSQL.createStatementBuilder();
        assertEquals("SELECT TOP 5 * FROM dbo.orders", sqlServer.build(SelectQuery.select(List.of()).from("dbo.orders").limit(5)).toSqlString());
        assertEquals("SELECT * FROM orders FETCH FIRST 5 ROWS ONLY",
                SqlFormat.DB2.createStatementBuilder().build(SelectQuery.select(List.of()).from("orders").limit(5)).toSqlString());
    }
}
