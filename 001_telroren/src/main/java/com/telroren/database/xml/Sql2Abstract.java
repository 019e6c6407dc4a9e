package com.telroren.database.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Subclasses write an open ResultSet to the stream from getOut(). The File form of execute does
 * not call process: its output comes from the Sql2Xml made by Sql2xmlHandlerImpl.
 */
public abstract class Sql2Abstract {

    //Pour sauvegarder le Stream qui accédera au fichier;
    private OutputStream m_out;

    public Sql2Abstract() {
    }

    public Sql2Abstract(OutputStream out) {
        this.m_out = out;
    }

    /**
     * The ResultSet is closed right after this returns, so it must be read fully here and not
     * kept.
     */
    public abstract void process(ResultSet rs) throws SQLException, IOException;

    /**
     * Execute la requete sql contenu dans le fichier donné.
     * 
     * @param fInput fichier contenant la requete en xml.
     * @param con
     * @param out
     * @param param
     */
    public final void execute(File fInput, Connection con, OutputStream out, Properties param) throws IOException {
        
        Sql2Xml sql2xml = new Sql2Xml();
        Sql2xmlHandlerImpl handler = new Sql2xmlHandlerImpl();

        handler.setConnection(con);
        handler.setOutput(out);
        handler.setParameters(param);

        Sql2xmlParser parser = new Sql2xmlParser(handler);

        // Traitement du fichier xml
        try {

            // Instancier le parser XML
            FileInputStream f = new FileInputStream(fInput);
            InputSource inputSource = new InputSource(f);

            // Le fichier DTD
            String str = "/com/telroren/database/xml/sql2xml.dtd";
            // This object only serves to find the DTD on the classpath. If the DTD is missing, a
            // message is printed and nothing is parsed or written.
            URL url = sql2xml.getClass().getResource(str);
            if (url == null) {
                System.out.println("Dtd " + str + " pas trouvée.");
                System.out.println(sql2xml.getClass());
                return;
            }
            // Relative system ids in the file resolve against the DTD's location.
            inputSource.setSystemId(url.toExternalForm());

            //Parsing
            parser.parse(inputSource);

        } catch (SAXException se) {
            // Parse and validation errors are printed and swallowed. Only IOException reaches the
            // caller.
            se.printStackTrace();
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (FileNotFoundException fe) {
            // A missing input file is reported on stdout instead of being thrown.
            System.out.println("File " + fInput + " not found.");
        }
    }

    public final void execute(File fInput, Connection con, OutputStream out) throws IOException {
        // An empty Properties binds no $$name, so every placeholder stays in the SQL as written.
        this.execute(fInput, con, out, new Properties());
    }

    public final void execute(String strSelect, Connection con, OutputStream out) throws IOException {
        this.execute(strSelect, null, con, out);
    }

    /**
     * Execute la requete sql donnée.
     * 
     * @param strSelect SQL requete.
     * @param con
     * @param out
     * @param param
     */
    public final void execute(String strSelect, Properties param, Connection con, OutputStream out) throws IOException {

        PreparedStatement ps = null;
        ResultSet rs = null;

        // This must be set before process runs so that it writes to this stream.
        setOut(out);

        try {

            //Les paramètres sont liés à la requete.
            ps = prepareStatement(con, strSelect, param);

            rs = ps.executeQuery();

            this.process(rs);

            //Fermeture
            rs.close();
            ps.close();

        } catch (SQLException se) {
            // SQL and I/O errors are printed and not rethrown.
            System.out.println("se:" + se);
        }//catch
        catch (IOException ioe) {
            System.out.println("se:" + ioe);
        } //catch
        finally {
            //fermer dans tous les cas mais sans lever d'exception.
            try {
                // A second close after the one in the try block is harmless under JDBC.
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

    /**
     * Prépare la requete : chaque $$nom, seul ou dans une chaine 'entre quotes',
     * devient un ? lié à sa valeur, qui ne peut donc pas changer la requete.
     */
    static PreparedStatement prepareStatement(Connection con, String strSql, Properties param) throws SQLException {

        Vector values = new Vector();
        StringBuffer sb = new StringBuffer();
        // At each position a quoted literal is tried first, with '' as an escaped quote, so a
        // $$name inside quotes is handled with its whole literal.
        Matcher m = Pattern.compile("'(?:[^']|'')*'|\\$\\$[\\w.]+").matcher(strSql);

        while (m.find()) {

            //La chaine sans ses quotes, ou le $$nom seul.
            String site = m.group();
            // For example, 'it''s $$x' becomes it's $$x.
            String value = site.startsWith("'") ? site.substring(1, site.length() - 1).replace("''", "'") : site;
            String resolved = value;

            if (param != null) {
                for (Enumeration i = param.keys(); i.hasMoreElements();) {

                    //Le nom de la variable
                    String key = (String) i.nextElement();

                    //Remplacer dans la valeur.
                    resolved = resolved.replaceAll("\\$\\$" + key, Matcher.quoteReplacement(param.getProperty(key, "")));
                }
            }

            // Only a site that changed becomes a ?. For example, name like '$$n%' with n=ab gives
            // name like ? bound to "ab%". Unknown names stay in the SQL text.
            if (!resolved.equals(value)) {
                values.add(resolved);
                m.appendReplacement(sb, "?");
            }
        }
        m.appendTail(sb);

        PreparedStatement ps = con.prepareStatement(sb.toString());
        for (int i = 0; i < values.size(); i++) {
            // Values follow match order, which is the order of the ? marks. Indexes start at 1,
            // and every value is bound as a string.
            ps.setString(i + 1, (String) values.get(i));
        }
        return ps;
    }

    protected OutputStream getOut() {
        return m_out;
    }

    protected void setOut(OutputStream out) {
        m_out = out;
    }

}//class
