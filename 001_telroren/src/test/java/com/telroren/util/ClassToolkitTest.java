/*
 * Checks that ClassToolkit finds the classes that implement or extend a given type. It can search
 * every jar on the class path or only one given jar. The H2 driver and the JavaMail SMTP transport
 * serve as known implementers.
 */
package com.telroren.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Driver;
import java.util.List;
import java.util.jar.JarFile;

import javax.mail.Transport;

import org.junit.jupiter.api.Test;

class ClassToolkitTest {

    @Test
    void findsImplementersInTheJarsOfTheClassPath() {
        List implementers = ClassToolkit.getImplementers(Driver.class);

        assertTrue(implementers.contains(org.h2.Driver.class), implementers.toString());
    }

    @Test
    void findsSubclassesInOneJarButNotTheBaseClass() throws Exception {
        // The jar path comes from Transport's code source, so the search covers only the JavaMail
        // jar, and try-with-resources closes it.
        try (JarFile jar = new JarFile(Transport.class.getProtectionDomain().getCodeSource().getLocation().getPath())) {
            List implementers = ClassToolkit.getImplementers(Transport.class, jar);

            assertTrue(implementers.contains(com.sun.mail.smtp.SMTPTransport.class), implementers.toString());
            // The searched type itself is left out, as are unrelated classes in the same jar such
            // as Session.
            assertFalse(implementers.contains(Transport.class));
            assertFalse(implementers.contains(javax.mail.Session.class));
        }
    }
}
