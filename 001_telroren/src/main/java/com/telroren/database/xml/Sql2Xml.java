package com.telroren.database.xml;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

/**
 * Writes an XML header, an optional inline DTD and an optional comment. Then comes one set element
 * with one tag element per row and one child element per column.
 */
public class Sql2Xml extends Sql2Abstract {

    //Les balises et le top. (tag=object set=set)
    private String m_set = "set";
    private String m_tag = "object";

    //Le Commentaire
    private String m_comment;

    //Genere la dtd en fonction de la requete.
    private boolean m_bGenerateDtd = true;

    //Les différents colonnes de la requetes.
    private String[] m_strColumn;

    /**
     * Spécifie le dtd tag autour du resultSet et autour des tags
     * <p/>
     * Ex :
     * <table>
     * <object>
     * <field>data</field>
     * </object>
     * </table>
     */
    public void setTags(String strSet, String strtag) {
        // Both names go into the output unescaped, so they must be valid XML names. A null name is
        // written as "null".
        m_set = strSet;
        m_tag = strtag;
    }

    /**
     * Definir un commentaitre.
     */
    public void setComment(String strComment) {
        m_comment = strComment;
    }

    /**
     * Generer ou non la dtd.
     */
    public void setDtd(boolean bool) {
        m_bGenerateDtd = bool;
    }

    protected String getComment() {
        return m_comment;
    }

    protected boolean isGenerateDtd() {
        return m_bGenerateDtd;
    }

    protected void generateDtd(boolean generateDtd) {
        this.m_bGenerateDtd = generateDtd;
    }

    /**
     * Le xml fichier.
     */
    public void process(ResultSet rs) throws SQLException, IOException {

        //Le Stream ex: System.out;
        PrintStream out = System.out;

        //Le flux de sortie.
        if (getOut() != null) {
            // Matches the iso-8859-1 declared in the header. Characters outside that charset are
            // written as '?'.
            out = new PrintStream(getOut(), false, "iso-8859-1");
        }

        //Les colonnes de la table.
        ResultSetMetaData rsmd = rs.getMetaData();

        //Le tableau de columns et leur nombre.
        final int columnCount = rsmd.getColumnCount();
        m_strColumn = new String[columnCount];

        //L'entête de la table.
        for (int icol = 0; icol < columnCount; icol++) {
            // Lower-cased column names become element names and DTD declarations, so each must be
            // a valid XML name.
            String str = rsmd.getColumnName(icol + 1).toLowerCase();
            m_strColumn[icol] = str;
        }

        //Entete de fichier.
        printHeader(out);

        //Doctype de la table.
        if (m_bGenerateDtd) {
            // printDtd reads m_strColumn[0], so a result with zero columns throws here.
            printDtd(out);
        }

        //Le commentaire
        if (m_comment != null) {
            printComments(out);
        }

        //Debut des données.
        out.println("");
        out.println("<!-- The datas -->");
        out.println("<" + m_set + ">");

        //Les données.
        while (rs.next()) {
            //Le tuplet
            out.println("  <" + m_tag + ">");
            for (int i = 0; i < m_strColumn.length; i++) {
                //le champ avec sa données.
                out.print("    <" + m_strColumn[i] + ">");
                // A null value gives an empty element, the same as an empty string.
                out.print(stringToXML(rs.getString(i + 1)));
                out.println("</" + m_strColumn[i] + ">");
            }//for
            out.println("  </" + m_tag + ">");
        }//while

        out.println("</" + m_set + ">");

    }//process

    /**
     * Entete de fichier.
     */
    private void printHeader(PrintStream out) throws IOException {

        out.println("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>");
        out.println("<!--");
        out.println("  Created by com.atthis.util.Sql2Xml");
        // The current time in the default time zone.
        out.println("          on " + new Date());
        out.println("");
        out.println("  - http://www.vendor.example - (c)2003 -");
        out.println("-->");
    }//printHeader

    /**
     * Debut des commentaires
     */
    private void printComments(PrintStream out) throws IOException {

        out.println("");
        out.println("<!--");
        // Written as is, so the comment must not contain "--".
        out.println(m_comment);
        out.println("-->");

    }//printComments

    /**
     * Le Doctype des données.
     */
    private void printDtd(PrintStream out) throws IOException {

        //Debut dtd
        out.println("");
        out.println("<!-- The DTD -->");
        out.println("<!DOCTYPE " + m_set + " [");
        // A set holds any number of tag elements. A tag holds each column exactly once, in query
        // order.
        out.println("  <!ELEMENT " + m_set + " (" + m_tag + ")*>");
        out.print("  <!ELEMENT " + m_tag + " (" + m_strColumn[0]);
        for (int icol = 1; icol < m_strColumn.length; icol++) {
            out.print("," + m_strColumn[icol]);
        }
        out.println(")>");

        //Generation des données
        for (int icol = 0; icol < m_strColumn.length; icol++) {
            out.println("  <!ELEMENT " + m_strColumn[icol] + " (#PCDATA)>");
        }

        //Fin ...
        out.println("]>");

    }//printDtd

    /**
     * Traitement de type XML de String.
     * IL faut éviter
     * <   &lt;
     * >   &gt;
     * "   &quot;
     * '   &apos;
     * &   &amp;
     *
     * @param str String fournit en parametre
     * @return String en XML;
     */
    private String stringToXML(String str) {

        // Null maps to an empty string.
        if (str == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {

            char c = str.charAt(i);
            if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '&') {
                sb.append("&amp;");
            } else if (c == '"') {
                sb.append("&quot;");
            } else if (c == '\'') {
                sb.append("&apos;");
            } else {
                // All other characters, including control characters, are copied unchanged.
                sb.append(c);
            }

        }//for i

        return sb.toString();
    }//stringToXML

}//class
