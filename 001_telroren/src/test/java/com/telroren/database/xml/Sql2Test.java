/*
 * Checks the exporters that turn an SQL query run over a JDBC connection into XML or CSV text
 * written to a byte stream. Each test gets a fresh in-memory H2 table with two rows whose names
 * hold characters that XML and CSV must escape. The connection is closed after each test. The XML
 * tests pass the query either as a string, with tag names, a comment and $$ parameters set on
 * Sql2Xml, or as a query file. The tests then search the output for the prolog, the DTD, the
 * comment and the escaped elements.
 */
package com.telroren.database.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Sql2Test {

    private Connection con;
    /**
     * Set in the field initializer, so each test instance starts with an empty buffer, since JUnit
     * makes a new instance for every test by default.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void openDatabase() throws Exception {
        // The named in-memory database lasts only while a connection to it is open, so closing it
        // in closeDatabase drops the table and the next test's CREATE TABLE does not clash.
        con = DriverManager.getConnection("jdbc:h2:mem:sql2");
        con.createStatement().execute("CREATE TABLE item (id INT, name VARCHAR(20))");
        // Row 1's name holds an ampersand and double quotes, and row 2's holds angle brackets, so
        // the output shows how each format escapes them.
        con.createStatement().execute("INSERT INTO item VALUES (1, 'Tom & \"Jerry\"'), (2, '<b>')");
    }

    @AfterEach
    void closeDatabase() throws Exception {
        con.close();
    }

    @Test
    void queryStringToXml() throws Exception {
        Sql2Xml sql2Xml = new Sql2Xml();
        sql2Xml.setTags("items", "item");
        sql2Xml.setComment("Les objets créés");
        Properties params = new Properties();
        params.setProperty("id", "1");
        params.setProperty("name", "d'Artagnan");

        // The expected output keeps only row 1, so $$id must become 1 before the query runs, and
        // the apostrophe in d'Artagnan must not break the quoted literal around $$name.
        sql2Xml.execute("SELECT id, name FROM item WHERE id = $$id AND name <> '$$name'", params, con, out);

        // Read back as ISO-8859-1 to match the encoding the prolog declares, so the accented
        // letters of the comment compare equal.
        String xml = out.toString(StandardCharsets.ISO_8859_1);
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>"), xml);
        assertTrue(xml.contains("<!DOCTYPE items [\n  <!ELEMENT items (item)*>\n  <!ELEMENT item (id,name)>"), xml);
        assertTrue(xml.contains("<!--\nLes objets créés\n-->"), xml);
        assertTrue(xml.contains("<items>\n  <item>\n    <id>1</id>\n    <name>Tom &amp; &quot;Jerry&quot;</name>\n  </item>\n</items>"), xml);
        // Row 2 is filtered out by id = 1, so its escaped name must not appear.
        assertFalse(xml.contains("&lt;b&gt;"), xml);
    }

    @Test
    void queryFileToXml(@TempDir Path dir) throws Exception {
        // The query file carries the same settings as the string form: set and row tag names, a
        // comment and the request with $$ placeholders, behind a DOCTYPE declaration.
        File query = writeQuery(dir, "<?xml version=\"1.0\"?>\n<!DOCTYPE sql2xml SYSTEM \"sql2xml.dtd\">\n"
                + "<sql2xml>\n  <tags>\n    <set>items</set>\n    <tag>item</tag>\n  </tags>\n"
                + "  <comment>Les objets</comment>\n  <request>SELECT name FROM item WHERE id = $$id AND name NOT LIKE '%$$name%'</request>\n</sql2xml>\n");
        Properties params = new Properties();
        params.setProperty("id", "2");
        params.setProperty("name", "l'objet");

        // With id = 2 only the row named <b> is left, and '<b>' does not match the NOT LIKE
        // pattern, so that row must appear with its brackets escaped.
        new Sql2Xml().execute(query, con, out, params);

        String xml = out.toString();
        assertTrue(xml.contains("<!--\nLes objets\n-->"), xml);
        assertTrue(xml.contains("<items>\n  <item>\n    <name>&lt;b&gt;</name>\n  </item>\n</items>"), xml);
    }

    @Test
    void queryFileWithoutDoctypeIsRefused(@TempDir Path dir) throws Exception {
        // The same kind of query file, but without a DOCTYPE line.
        File query = writeQuery(dir, "<?xml version=\"1.0\"?>\n<sql2xml><tags><set>items</set><tag>item</tag></tags>"
                + "<request>SELECT name FROM item</request></sql2xml>\n");

        new Sql2Xml().execute(query, con, out);

        // The file is refused without an exception reaching the test, and nothing at all is
        // written.
        assertEquals(0, out.size());
    }

    @Test
    void queryToCsv() throws Exception {
        // Adds a third row whose name holds the ';' separator and a newline.
        con.createStatement().execute("INSERT INTO item VALUES (3, 'a;b\nc')");

        Sql2Csv.execute("SELECT id, name FROM item ORDER BY id", con, out);

        // Expected: a header line of column labels, then ';'-separated fields, with a field
        // wrapped in double quotes when it holds a quote, ';' or newline, and inner quotes
        // doubled; row 2's <b> stays bare.
        assertEquals("id;name\n1;\"Tom & \"\"Jerry\"\"\"\n2;<b>\n3;\"a;b\nc\"\n", out.toString());
    }

    private static File writeQuery(Path dir, String content) throws Exception {
        // Always writes query.xml inside the JUnit temporary directory, which is removed after the
        // test.
        return Files.writeString(dir.resolve("query.xml"), content).toFile();
    }
}
