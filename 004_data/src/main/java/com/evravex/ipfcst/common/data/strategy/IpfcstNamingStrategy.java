/*
 * Renames each physical catalog, schema, table, sequence and column name after the Spring naming
 * strategy has produced it, upper-casing it and adding a "T_" prefix, or "C_" for columns, except
 * for names tied to "QRTZ_". The table method stores the last table name in a field that the
 * column method reads. A column's prefix therefore depends on which table was named most recently
 * before it, so calls must name a table first and then its columns.
 */
package com.evravex.ipfcst.common.data.strategy;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;
import org.springframework.boot.orm.jpa.hibernate.SpringPhysicalNamingStrategy;

public class IpfcstNamingStrategy extends SpringPhysicalNamingStrategy {
    /**
     * Added before upper-cased catalog, schema, table and sequence names, e.g. "user_account"
     * becomes "T_USER_ACCOUNT".
     */
    private static final String PREFIX = "T_";

    // Upper-cased name of the last table mapped; decides the column prefix
    private String tableName = "";

    @Override
    public Identifier toPhysicalCatalogName(Identifier identifier, JdbcEnvironment jdbcEnvironment) {
        Identifier physicalCatalogName = super.toPhysicalCatalogName(identifier, jdbcEnvironment);
        // A null result from the parent is not renamed; the incoming identifier is returned as
        // passed.
        if (physicalCatalogName != null) {
            String realIdentifier = PREFIX + physicalCatalogName.getText().toUpperCase();
            // Names starting with QRTZ_ after upper-casing keep no prefix, so "qrtz_triggers"
            // becomes "QRTZ_TRIGGERS" rather than "T_QRTZ_TRIGGERS".
            if (physicalCatalogName.getText().toUpperCase().startsWith("QRTZ_")) {
                realIdentifier = physicalCatalogName.getText().toUpperCase();
            }
            // The quoting flag is taken from the incoming identifier, not from the parent's
            // result.
            return new Identifier(realIdentifier, identifier.isQuoted());
        }
        return identifier;
    }

    @Override
    public Identifier toPhysicalSchemaName(Identifier identifier, JdbcEnvironment jdbcEnvironment) {
        Identifier physicalSchemaName = super.toPhysicalSchemaName(identifier, jdbcEnvironment);
        if (physicalSchemaName != null) {
            String realIdentifier = PREFIX + physicalSchemaName.getText().toUpperCase();
            if (physicalSchemaName.getText().toUpperCase().startsWith("QRTZ_")) {
                realIdentifier = physicalSchemaName.getText().toUpperCase();
            }
            return new Identifier(realIdentifier, identifier.isQuoted());
        }
        return identifier;
    }

    @Override
    public Identifier toPhysicalTableName(Identifier identifier, JdbcEnvironment jdbcEnvironment) {
        Identifier physicalTableName = super.toPhysicalTableName(identifier, jdbcEnvironment);
        if (physicalTableName != null) {
            // Stored without the prefix, so the QRTZ_ check on columns sees the bare upper-cased
            // table name.
            tableName = physicalTableName.getText().toUpperCase();
            String realIdentifier = PREFIX + physicalTableName.getText().toUpperCase();
            if (physicalTableName.getText().toUpperCase().startsWith("QRTZ_")) {
                realIdentifier = physicalTableName.getText().toUpperCase();
            }
            return new Identifier(realIdentifier, identifier.isQuoted());
        }
        return identifier;
    }

    @Override
    public Identifier toPhysicalSequenceName(Identifier identifier, JdbcEnvironment jdbcEnvironment) {
        Identifier physicalSequenceName = super.toPhysicalSequenceName(identifier, jdbcEnvironment);
        if (physicalSequenceName != null) {
            String realIdentifier = PREFIX + physicalSequenceName.getText().toUpperCase();
            if (physicalSequenceName.getText().toUpperCase().startsWith("QRTZ_")) {
                realIdentifier = physicalSequenceName.getText().toUpperCase();
            }
            return new Identifier(realIdentifier, identifier.isQuoted());
        }
        return identifier;
    }

    @Override
    public Identifier toPhysicalColumnName(Identifier identifier, JdbcEnvironment jdbcEnvironment) {
        Identifier physicalColumnName = super.toPhysicalColumnName(identifier, jdbcEnvironment);
        if (physicalColumnName != null) {
            String realIdentifier = "C_" + physicalColumnName.getText().toUpperCase();
            // Columns of a QRTZ_ table keep their upper-cased name, e.g. "job_name" stays
            // "JOB_NAME", while under any other table it becomes "C_JOB_NAME"; before any table is
            // named the field is empty, so C_ applies.
            if (tableName.startsWith("QRTZ_")) {
                realIdentifier = physicalColumnName.getText().toUpperCase();
            }
            return new Identifier(realIdentifier, identifier.isQuoted());
        }
        return identifier;
    }
}
