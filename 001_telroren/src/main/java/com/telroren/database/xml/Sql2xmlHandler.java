/*
 * Callback contract that Sql2xmlParser drives: one handle_ method per text-carrying element (set,
 * tag, comment, request), each given the element's text or null, plus start and end events for the
 * tags and sql2xml elements.
 */
package com.telroren.database.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface Sql2xmlHandler {

    void handle_set(String strName, Attributes attrs) throws SAXException;

    void start_tags(Attributes attrs) throws SAXException;

    void end_tags() throws SAXException;

    void handle_tag(String strName, Attributes attrs) throws SAXException;

    void start_sql2xml(Attributes attrs) throws SAXException;

    void end_sql2xml() throws SAXException;

    void handle_comment(String strComment, Attributes attrs) throws SAXException;

    void handle_request(String strSql, Attributes attrs) throws SAXException;

}
