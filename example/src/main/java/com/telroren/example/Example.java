package com.telroren.example;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

import com.telroren.database.jdbc.access.ConnectionAccessTelroren;
import com.telroren.database.xml.Sql2Csv;
import com.telroren.database.xml.Sql2Xml;
import com.telroren.util.DbToolkit;

/**
 * Exemple : une personne de plus dans un fichier Access, puis la table en XML et en CSV.
 * Arguments : le fichier de requete sql2xml, le fichier Access (cree s'il n'existe pas).
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Properties info = new Properties();
        info.setProperty("newdatabaseversion", "V2010");

        try (Connection con = new ConnectionAccessTelroren("jdbc:telroren:odbc:" + args[1], info)) {
            if (!DbToolkit.doesTableExist(con, "person")) {
                con.createStatement().execute("CREATE TABLE person (id LONG, name TEXT(50))");
            }

            long id = DbToolkit.nextId(con, "person", "id");
            PreparedStatement ps = con.prepareStatement("INSERT INTO person (id, name) VALUES (?, ?)");
            ps.setLong(1, id);
            ps.setString(2, "Person " + id);
            ps.executeUpdate();
            DbToolkit.clean(ps);

            new Sql2Xml().execute(new File(args[0]), con, System.out);
            Sql2Csv.execute("SELECT id, name FROM person ORDER BY id", con, System.out);
        }
    }
}
