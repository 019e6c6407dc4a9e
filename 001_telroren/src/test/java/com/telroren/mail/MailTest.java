/*
 * Tests the template mailer against a local SMTP server that is started once for the whole class.
 * Static setup points Mail's static configuration at that server and at a temporary template
 * directory: SMTP properties, template folder and admin list. Templates are found by name as
 * <name>_subject.txt, <name>_body.txt and <name>.html. Each test reads messages back from the
 * server by domain or by inbox and takes the multipart structure apart to check the subject, the
 * text and HTML alternatives and the attachments. The server and configuration are shared, so each
 * test sends to its own recipient domains.
 */
package com.telroren.mail;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class MailTest {

    @TempDir
    static Path dir;

    private static GreenMail greenMail;

    @BeforeAll
    static void startSmtpServer() throws Exception {
        // Port 0 with dynamicPort lets the server pick a free port, which is read back when
        // building the SMTP properties.
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        greenMail.start();
        Properties properties = new Properties();
        properties.setProperty("mail.smtp.host", "127.0.0.1");
        properties.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        // These are static fields of Mail, so from here on the settings hold for every Mail
        // created in this JVM.
        Mail.MAIL_PROPERTIES = properties;
        Mail.MAIL_DIR = dir.toString();
        // A raw Vector holding the admin addresses; the "list:admin" recipient below must reach
        // this address, as the inbox count checks.
        Mail.MAIL_ADMIN = new Vector(List.of("admin@admin.example"));

        Files.writeString(dir.resolve("welcome_subject.txt"), "Bienvenue $$NAME");
        Files.writeString(dir.resolve("welcome_body.txt"), "Bonjour $$NAME,\nvotre code est $$CODE.");
        Files.writeString(dir.resolve("welcome.html"), "<p>Bonjour $$NAME</p>");
    }

    @AfterAll
    static void stopSmtpServer() {
        greenMail.stop();
    }

    @Test
    void sendsTemplatesWithAttachmentsToRecipientsBlindCopiesAndAdmins() throws Exception {
        Path data = Files.writeString(dir.resolve("data.csv"), "id;name\n1;Ada\n");
        Mail mail = new Mail(new Vector(List.of("to@to.example", "bcc@bcc.example", "list:admin")), "welcome");
        mail.setVariable("NAME", "Ada");
        mail.setVariable("CODE", "42");
        // One attachment is built from a string and one from a file; they come back in the order
        // they were added.
        mail.setAttachement("notes.txt", "des notes");
        mail.setAttachement("data.csv", data.toFile());

        mail.send();

        assertEquals(1, inboxSize("bcc@bcc.example"));
        assertEquals(1, inboxSize("admin@admin.example"));
        MimeMessage received = greenMail.getReceivedMessagesForDomain("to.example")[0];
        assertEquals("Bienvenue Ada", received.getSubject());
        assertArrayEquals(new Address[] { new InternetAddress("to@to.example") }, received.getRecipients(Message.RecipientType.TO));
        assertNull(received.getRecipients(Message.RecipientType.BCC));

        MimeMultipart mixed = (MimeMultipart) received.getContent();
        // Three parts: the body alternative first, then the two attachments.
        assertEquals(3, mixed.getCount());
        MimeMultipart alternative = (MimeMultipart) mixed.getBodyPart(0).getContent();
        assertEquals(2, alternative.getCount());
        // The newline in the text template comes back as CRLF after passing through SMTP.
        assertEquals("Bonjour Ada,\r\nvotre code est 42.", alternative.getBodyPart(0).getContent());
        assertEquals("<p>Bonjour Ada</p>", alternative.getBodyPart(1).getContent());
        assertEquals("notes.txt", mixed.getBodyPart(1).getFileName());
        assertEquals("des notes", mixed.getBodyPart(1).getContent());
        assertEquals("data.csv", mixed.getBodyPart(2).getFileName());
        assertTrue(new String(mixed.getBodyPart(2).getInputStream().readAllBytes()).contains("1;Ada"));
    }

    private static int inboxSize(String email) throws Exception {
        GreenMailUser user = greenMail.getUserManager().getUserByEmail(email);
        // GreenMail creates a user only when mail is delivered, so a null user means nothing
        // arrived and counts as 0.
        return user == null ? 0 : greenMail.getManagers().getImapHostManager().getInbox(user).getMessageCount();
    }

    @Test
    void sendsOnlyThePartsThatHaveATemplate() throws Exception {
        // One template has only a text body and the other only an HTML body, and each has a
        // subject.
        Files.writeString(dir.resolve("plain_subject.txt"), "Texte");
        Files.writeString(dir.resolve("plain_body.txt"), "Rien que du texte");
        Files.writeString(dir.resolve("rich_subject.txt"), "Html");
        Files.writeString(dir.resolve("rich.html"), "<p>Rien que du html</p>");

        new Mail("text@text.example", "plain").send();
        new Mail("html@html.example", "rich").send();

        // Each message still has an alternative part, but with only the child that has a template.
        assertOnlyPart("text.example", "text/plain");
        assertOnlyPart("html.example", "text/html");
    }

    private static void assertOnlyPart(String domain, String mimeType) throws Exception {
        MimeMessage received = greenMail.getReceivedMessagesForDomain(domain)[0];
        MimeMultipart alternative = (MimeMultipart) ((MimeMultipart) received.getContent()).getBodyPart(0).getContent();
        assertEquals(1, alternative.getCount());
        assertTrue(alternative.getBodyPart(0).isMimeType(mimeType));
    }

    @Test
    void emailListSkipsCommentsAndLinesWithoutAddress() throws Exception {
        // The first line starts with # even though it holds an address, and "nobody" has no
        // address, so both must be skipped.
        Path list = Files.writeString(dir.resolve("list.txt"), "# admin@comment.example\nann@a.example\nnobody\nbob@b.example\n");

        // Only the lines with an address are kept, in file order.
        assertEquals(List.of("ann@a.example", "bob@b.example"), MailHelper.getEmailList(list.toString()));
    }
}
