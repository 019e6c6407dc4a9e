/*
 * Checks DbToolkit helpers on in-memory H2 databases. The helpers cover table lookup, next id,
 * closing a connection, statement and result set in one call, a serialization round trip,
 * vendor-specific SQL function names and GUID generation.
 */
package com.telroren.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DbToolkitTest {

    @Test
    void tablesIdsAndCleaning() throws Exception {
        Connection con = DriverManager.getConnection("jdbc:h2:mem:dbtoolkit");
        Statement st = con.createStatement();
        st.execute("CREATE TABLE person (id INT, name VARCHAR(20))");

        // The lookup ignores case: the table created as person is found when asked for as
        // "Person".
        assertTrue(DbToolkit.doesTableExist(con, "Person"));
        assertFalse(DbToolkit.doesTableExist(con, "nobody"));
        // An empty table gives 0; after a row with id 7 it gives 8, one more than the largest id.
        assertEquals(0, DbToolkit.nextId(con, "person", "id"));
        st.execute("INSERT INTO person VALUES (7, 'Ada')");
        assertEquals(8, DbToolkit.nextId(con, "person", "id"));

        ResultSet rs = st.executeQuery("SELECT * FROM person");
        // One call closes the result set, the statement and the connection, as the assertion on
        // all three shows.
        DbToolkit.clean(con, st, rs);
        assertTrue(rs.isClosed() && st.isClosed() && con.isClosed());
    }

    @Test
    void objectStreamRoundTrip() {
        ArrayList<String> object = new ArrayList<>(List.of("a", "b"));

        // Turning the list into a stream and back yields an equal list.
        assertEquals(object, DbToolkit.getStreamAsObject(DbToolkit.getObjectAsStream(object)));
    }

    @Test
    void sqlFunctionsFollowTheVendor() throws Exception {
        // The vendor constant picks the dialect: for Access, uppercase is UCASE and the wildcard
        // is %.
        assertEquals("UCASE", DbToolkit.getSqlFunction(DbToolkit.DATABASE_ACCESS, DbToolkit.FUNCTION_UPPERCASE));
        assertEquals("%", DbToolkit.getSqlFunction(DbToolkit.DATABASE_ACCESS, DbToolkit.FUNCTION_JOKER));
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:vendor")) {
            // H2 is reported as an unknown vendor, and then UPPER is the uppercase function.
            assertEquals(DbToolkit.DATABASE_UNKNOWN, DbToolkit.getDatabaseVendor(con));
            assertEquals("UPPER", DbToolkit.getSqlFunction(con, DbToolkit.FUNCTION_UPPERCASE));
        }
    }

    @Test
    void guidHasTheRequestedLengthAndRandomSections() {
        // Every GUID is 36 characters long.
        assertEquals(36, DbToolkit.getGuid().length());
        Set<String> sections = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            // Characters 5 to 12 are sampled over 100 calls; more than 16 distinct values shows
            // this section changes from call to call.
            sections.add(DbToolkit.getGuid().substring(5, 13));
        }
        assertTrue(sections.size() > 16, sections.toString());
    }
}
