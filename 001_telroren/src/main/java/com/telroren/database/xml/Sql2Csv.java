package com.telroren.database.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This writer stands alone and does not extend Sql2Abstract. It writes a header of lower-cased
 * column names, then one line per row, separated by ';' and ended with '\n'.
 */
public class Sql2Csv {

    //Pour sauvegarder le Stream qui accédera au fichier;
    private OutputStream m_out;
    private String[] m_strColumn;

    public Sql2Csv() {
    }

    public Sql2Csv(OutputStream out) {
        this.m_out = out;
    }

    /**
     * Sortie en CSV
     * 
     * une ligne par enregistrement de la table.
     * avec les véritables données sql.
     * 
     * @param rs
     */
    public void process(ResultSet rs) throws SQLException, IOException {

        PrintStream out = System.out;

        //Le flux de sortie.
        if (m_out != null) {
            // Uses the platform default charset. The caller's stream is not closed.
            out = new PrintStream(m_out);
        }

        //Les colonnes de la table.
        ResultSetMetaData rsmd = rs.getMetaData();
        final int columnCount = rsmd.getColumnCount();

        //L'entête
        for (int icol = 0; icol < columnCount; icol++) {

            if (icol > 0) {
                out.print(';');
            }

            // Header names are written without quoting.
            String str = rsmd.getColumnName(icol + 1).toLowerCase();
            out.print(str);
        }

        //Saut de ligne
        out.print('\n');

        //Les données.
        while (rs.next()) {

            for (int i = 0; i < columnCount; i++) {

                //le separateur.
                if (i > 0) {
                    out.print(';');
                }

                //Simple valeur de champ.
                String value = rs.getString(i + 1);
                // Null and empty values both give an empty field, so they cannot be told apart.
                if ((value != null) && (!value.equals(""))) {
                    //Entre guillemets si la valeur contient le séparateur, un guillemet ou un saut de ligne.
                    if (value.matches("(?s).*[;\"\r\n].*")) {
                        value = '"' + value.replace("\"", "\"\"") + '"';
                    }
                    out.print(value);
                } else {
                    out.print("");
                }

            }//for

            //Saut de ligne
            out.print('\n');

        }//while

        return;

    }

    public static void execute(String strSelect, Connection con, OutputStream out) throws IOException {
        execute(strSelect, null, null, null, con, out);
    }

    public static void execute(String strSelect, String box, String user, String pwd, Connection con, OutputStream out) throws IOException {

        Statement ps = null;
        ResultSet rs = null;

        try {

            ps = con.createStatement();

            // The query runs as given, with no parameter binding.
            rs = ps.executeQuery(strSelect);

            (new Sql2Csv(out)).process(rs);

            //Fermeture
            rs.close();
            ps.close();

        } catch (SQLException se) {
            // Errors are printed and not thrown to the caller.
            System.out.println("se:" + se);
        }//catch
        catch (IOException ioe) {
            System.out.println("se:" + ioe);
        } //catch
        finally {
            //fermer dans tous les cas mais sans lever d'exception.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } //try
            catch (SQLException ex) { // n'a pas fermé.
            } //catch

        }//finally

    }

}//class
