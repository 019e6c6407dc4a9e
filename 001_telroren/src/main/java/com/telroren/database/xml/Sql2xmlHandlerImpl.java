/*
 * Collects the pieces of a sql2xml document from parser callbacks into fields, then runs the
 * stored request and writes its result as XML. The set and tag names, comment and request each
 * overwrite a field as their element closes, and end_sql2xml reads whatever values are held at
 * that moment. setConnection, setOutput and setParameters must be called before parsing starts, as
 * Sql2Abstract.execute does. Errors from the query or the output are printed rather than thrown,
 * so the parse carries on.
 */
package com.telroren.database.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Sql2xmlHandlerImpl implements Sql2xmlHandler {

    private Connection m_con;
    private OutputStream m_out;

    //The sql querry;
    private String m_strSql;

    //The commented
    private String m_strComment;

    //Nom du set
    private String m_strSet;

    //Nom de la balise de chaque enregistrement
    private String m_strTag;

    //The parameters
    private Properties m_parameters;

    /**
     * A constant false, so every println guarded by it is skipped.
     */
    public static final boolean DEBUG = false;

    /**
     * Definir la connection à utiliser
     */
    void setConnection(Connection con) {
        m_con = con;
    }

    /**
     * Definir le flux de sortie
     */
    void setOutput(OutputStream out) {
        m_out = out;
    }

    /**
     * parameters
     */
    void setParameters(Properties p) {
        m_parameters = p;
    }

    public void handle_set(String strName, Attributes attrs) throws SAXException {
        // strName is null when the set element was empty; it is stored unchanged and handed to
        // Sql2Xml.setTags later.
        m_strSet = strName;
        if (DEBUG) {
            System.out.println("   handle_set: " + strName);
        }
    }

    public void start_tags(Attributes attrs) throws SAXException {
        if (DEBUG) {
            System.out.println("  start_tags");
        }
        //xxx pas encore analysé.
    }

    public void end_tags() throws SAXException {
        if (DEBUG) {
            System.out.println("  end_tags");
        }

    }

    public void handle_tag(String strTag, Attributes attrs) throws SAXException {

        // Same rule as handle_set: a null or earlier value is kept until the next tag element
        // replaces it.
        m_strTag = strTag;

        if (DEBUG) {
            System.out.println("   handle_tag=" + strTag);
        }
    }

    public void start_sql2xml(Attributes attrs) throws SAXException {
        if (DEBUG) {
            System.out.println("start_sql2xml");
        }
    }

    /**
     * Traitement sql2xml.
     *
     * Executer la requete et ecrire
     * le resultat dans un XMLFile.
     *
     */
    public void end_sql2xml() throws SAXException {

        if (DEBUG) {
            System.out.println("end_sql2xml");
        }

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            if (DEBUG) {
                System.out.println(" Requete:" + m_strSql);
            }

            //Les paramètres sont liés à la requete.
            ps = Sql2Abstract.prepareStatement(m_con, m_strSql, m_parameters);
            // The request has just been turned into a prepared statement with each $$name that has
            // a parameter bound as a ? value. For example, "select * from t where id = $$id" with
            // id=7 becomes "... id = ?" bound to "7", and '$$id%' becomes ? bound to "7%".
            rs = ps.executeQuery();

            // A new writer is made for each sql2xml block, with DTD generation left at its default
            // of on.
            Sql2Xml sql2Xml = new Sql2Xml();
            // If m_out is null, Sql2Xml writes to System.out instead.
            sql2Xml.setOut(m_out);

            sql2Xml.setTags(m_strSet, m_strTag);
            // A null comment means Sql2Xml writes no comment block.
            sql2Xml.setComment(m_strComment);

            //Ecrire le resultat en xml.
            sql2Xml.process(rs);

            //Fermeture
            rs.close();
            // Closing again in the finally block is harmless, because JDBC makes close on an
            // already closed result set or statement a no-op.
            ps.close();

        } catch (SQLException se) {
            // The failure is only printed, so the SAX parse continues and the caller of execute
            // sees no exception.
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

    }//end_sql2xml()

    /**
     * Récupèrer un commentaire sql2xml
     */
    public void handle_comment(String strComment, Attributes attrs) throws SAXException {

        if (DEBUG) {
            System.out.println("  handle_comment=" + strComment);
        }

        // The text is stored as received, because resolveParametres returns its argument
        // unchanged.
        m_strComment = resolveParametres(strComment);

    }

    public void handle_request(String str, Attributes attrs) throws SAXException {

        if (DEBUG) {
            System.out.println("   handle_request=" + str);
        }

        // Parameter values are not substituted here; prepareStatement binds them when end_sql2xml
        // runs.
        m_strSql = resolveParametres(str);

    }

    /**
     * xxx encore rien.
     */
    private String resolveParametres(String str) {

        if (m_parameters != null) {

            // The loop only reads each parameter for debug output; it changes nothing in str.
            for (Enumeration e = m_parameters.propertyNames(); e.hasMoreElements();) {

                String strKey = (String) e.nextElement();
                String strValue = m_parameters.getProperty(strKey);

                if (DEBUG) {
                    System.out.println(" Parameters.." + strKey + "=" + strValue);
                }

            }

        }

        return str;
    }//resolveParametres;

}//class
