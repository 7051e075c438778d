/*
 * Replacement of the maker's library class, which cannot be had here: written from its callers
 * in this project, with only the members that they call.
 */
package internal.atlaslite.jcce.db;

import internal.atlaslite.jcce.xml.XMLEnum;

/**
 * SQL data types of JDBC columns; the XML value is the SQL type name of {@link java.sql.JDBCType}.
 * INVALID is a value that names no supported type.
 */
public enum JdbcType implements XMLEnum<JdbcType> {
    CHAR, VARCHAR, LONGVARCHAR, NCHAR, NVARCHAR, LONGNVARCHAR, CLOB, NCLOB,
    BIT, BOOLEAN, TINYINT, SMALLINT, INTEGER, BIGINT, REAL, FLOAT, DOUBLE, DECIMAL, NUMERIC,
    DATE, TIME, TIMESTAMP,
    BINARY, VARBINARY, LONGVARBINARY, BLOB,
    INVALID;

    /**
     * Matches ignoring case. Null gives this constant; any other value that names no supported
     * type gives INVALID.
     */
    @Override
    public JdbcType fromXml(String xml) {
        if (xml == null) {
            return this;
        }
        for (JdbcType value : values()) {
            if (value != INVALID && value.name().equalsIgnoreCase(xml.trim())) {
                return value;
            }
        }
        return INVALID;
    }

    @Override
    public String toXml() {
        return this == INVALID ? "invalid" : name();
    }

    @Override
    public JdbcType[] enumValues() {
        return values();
    }
}
