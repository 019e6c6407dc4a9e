/*
 * Adapts SAX events to Sql2xmlHandler calls. Character data collects in a buffer. At every element
 * start or end, dispatch passes the buffered text to the handler method named after the innermost
 * open element (set, tag, comment or request) and then empties the buffer. A stack of element
 * names with copies of their attributes tells dispatch which element the text belongs to. Parsing
 * validates against the DTD, and the error handler turns every error into an abort.
 */
package com.telroren.database.xml;

import java.io.IOException;
import java.net.URL;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public class Sql2xmlParser implements ContentHandler {

    /**
     * Text received since the last element boundary; it is emptied by each dispatch.
     */
    private StringBuffer buffer;

    private Sql2xmlHandler handler;

    /**
     * Each entry is {qname, AttributesImpl}. The attributes are copied because SAX guarantees the
     * Attributes object only during startElement.
     */
    private Stack context;

    // Constructor for the parser object
    public Sql2xmlParser(Sql2xmlHandler handler) {
        this.handler = handler;
        buffer = new StringBuffer(111);
        context = new Stack<>();
    }

    public void setDocumentLocator(Locator locator) {
    }

    // Start of parsing
    public void startDocument() throws SAXException {
    }

    // End of parsing
    public void endDocument() throws SAXException {
    }

    // Start of a section
    public void startElement(String namespaceURI, String local, String qname, Attributes attrs) throws SAXException {
        // Runs before the push, so any pending text is charged to the enclosing element rather
        // than the new one.
        dispatch(true);
        context.push(new Object[] { qname, new AttributesImpl(attrs) });
        if ("tags".equals(qname)) {
            handler.start_tags(attrs);
        } else if ("sql2xml".equals(qname)) {
            handler.start_sql2xml(attrs);
        }
    }

    // End of a section
    public void endElement(String namespaceURI, String local, String qname) throws SAXException {
        // Runs before the pop, so peek still sees the closing element. For example,
        // <request>select 1</request> gives handle_request("select 1", attrs).
        dispatch(false);
        context.pop();
        if ("tags".equals(qname)) {
            handler.end_tags();
        } else if ("sql2xml".equals(qname)) {
            // Every child element has already been dispatched by this point, so the handler holds
            // the final set, tag, comment and request values.
            handler.end_sql2xml();
        }
    }

    // Add characters readed
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split one text run across several calls, so pieces are appended until the next
        // dispatch.
        buffer.append(ch, start, length);
    }

    // Function which ignore spaces
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    // Processing instructions are ignored
    public void processingInstruction(String target, String data) throws SAXException {
    }

    // use when namespary is used
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    // use when namespary is used
    public void endPrefixMapping(String prefix) throws SAXException {
    }

    // Skipped entities are ignored
    public void skippedEntity(String name) throws SAXException {
    }

    // select the according handler to each case
    private void dispatch(boolean start) throws SAXException {
        // At a start, an empty buffer means there is nothing to report. At an end the method
        // carries on even when empty, so an empty element is reported as null.
        if (start && buffer.length() == 0) {
            return;
        }
        Object[] objs = (Object[]) context.peek();
        String qname = (String) objs[0];
        Attributes attrs = (Attributes) objs[1];
        if ("set".equals(qname)) {
            if (start) {
                // Reached when text is followed by a child element inside a leaf element. With a
                // validating parser, whitespace in element-only content goes to
                // ignorableWhitespace rather than the buffer, hence the hint about a missing DTD.
                throw new java.lang.IllegalStateException("Unexpected characters() event! (Missing DTD?)");
            }
            handler.handle_set(buffer.length() == 0 ? null : buffer.toString(), attrs);
        } else if ("tag".equals(qname)) {
            if (start) {
                throw new java.lang.IllegalStateException("Unexpected characters() event! (Missing DTD?)");
            }
            handler.handle_tag(buffer.length() == 0 ? null : buffer.toString(), attrs);
        } else if ("comment".equals(qname)) {
            if (start) {
                throw new java.lang.IllegalStateException("Unexpected characters() event! (Missing DTD?)");
            }
            handler.handle_comment(buffer.length() == 0 ? null : buffer.toString(), attrs);
        } else if ("request".equals(qname)) {
            if (start) {
                throw new java.lang.IllegalStateException("Unexpected characters() event! (Missing DTD?)");
            }
            handler.handle_request(buffer.length() == 0 ? null : buffer.toString(), attrs);
        }
        // Runs for every element, including those not listed, so stray text never leaks into the
        // next element's value.
        buffer.delete(0, buffer.length());
    }

    public void parse(InputSource input) throws SAXException, ParserConfigurationException, IOException {
        parse(input, this);
    }

    public void parse(URL url) throws SAXException, ParserConfigurationException, IOException {
        parse(new InputSource(url.toExternalForm()), this);
    }

    public static void parse(InputSource input, Sql2xmlHandler handler) throws SAXException,
            ParserConfigurationException, IOException {
        // Each call uses a new parser instance, so buffers and stacks are never shared between
        // parses.
        parse(input, new Sql2xmlParser(handler));
    }

    public static void parse(URL url, Sql2xmlHandler handler) throws SAXException, ParserConfigurationException,
            IOException {
        parse(new InputSource(url.toExternalForm()), handler);
    }

    private static void parse(InputSource input, Sql2xmlParser parser) throws SAXException,
            ParserConfigurationException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Validation requires a DOCTYPE. A relative DTD reference is resolved against the
        // InputSource system id, which Sql2Abstract sets to the bundled DTD resource.
        factory.setValidating(true);
        factory.setNamespaceAware(false);
        SAXParser saxParser = factory.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        // External general entities are not resolved; the DTD itself is still loaded for validation
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setContentHandler(parser);
        // The handler is created per parser, so it can read that parser's context stack.
        xmlReader.setErrorHandler(parser.getDefaultErrorHandler());
        xmlReader.parse(input);
    }

    private ErrorHandler getDefaultErrorHandler() {
        return new ErrorHandler() {

            public void error(SAXParseException exception) throws SAXException {
                // An empty stack means no element has started yet, which is typical when the
                // DOCTYPE is missing. The message is printed before the error is rethrown.
                if (context.isEmpty()) {
                    System.err.println("Missing DOCTYPE.");
                }
                // Throwing from error stops the parse instead of letting validation errors pass
                // silently.
                throw exception;
            }

            public void fatalError(SAXParseException exception) throws SAXException {
                throw exception;
            }

            // Warnings are ignored and parsing continues.
            public void warning(SAXParseException exception) throws SAXException {
            }
        };
    }
}
