/*
 * Builds and sends one MIME message per send() call through JavaMail. The constructors only store
 * the destination list and template base name, and setVariable and setAttachement append to
 * per-instance vectors. Nothing is read or validated until send(), which reads the templates,
 * nests text and HTML in an alternative part inside a mixed part, adds the attachments, then
 * resolves the recipients. The public static MAIL_* fields are shared by every instance and must
 * be set before send().
 */
package com.telroren.mail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * @file			Mail.java
 * 
 *
 * Simple utility to send mail
 *
 * templates are read from the MAIL_DIR directory :
 * <name>_subject.txt : subject of the mail
 * <name>_body.txt 	 : body of the text part
 * or/and 
 * <name>.html	: body of the html part
 *
 * each "$$NAME" in a template is replaced by the value given to setVariable("NAME",...)
 * a destination starting with "list:admin" is replaced by the MAIL_ADMIN addresses
 */

public class Mail
{
	//--- PUBLIC ---//
	public static String MAIL_DIR  = "mail";
	public static String MAIL_FROM="poy@poy.com";
	/**
	 * Passed to Session.getDefaultInstance, which builds the JVM-wide default session on first use
	 * and returns that same session afterwards, so changes made after the first send don't reach
	 * it.
	 */
	public static Properties MAIL_PROPERTIES;
	/**
	 * When null, "list:admin" destinations are dropped with no replacement; otherwise each element
	 * is later cast to String, so it must hold address strings.
	 */
	public static Vector MAIL_ADMIN = null;

	//--- PRIVATE ---//
	public class MailVariable
	 {
		String name;
		String value;
		public MailVariable(String n,String v) { name=n; value=v;}	
	 }

	public class MailAttachment
	 {
		String filename;
		String content;
		boolean isFile = false;
		public MailAttachment(String name,String content) { this.filename=name; this.content=content; isFile=false;}	
		/**
		 * Only the absolute path is kept; the file is read when the message is written, so it must
		 * still exist at send time.
		 */
		public MailAttachment(String name,File file) { this.filename=name; this.content=file.getAbsolutePath(); isFile=true;}
	 }

	String m_strFileName=null;
	MimeMessage m_mimeMessage=null;
	/**
	 * Stored by reference, so changes the caller makes to this vector before send() change the
	 * recipients.
	 */
	Vector m_vDest=null;
	/**
	 * Applied in insertion order: after setVariable("NAME","x") then setVariable("NAMES","y"),
	 * "$$NAMES" becomes "xS", and a repeated name has no effect because the first pass already
	 * replaced the placeholder.
	 */
	Vector m_vVariables=null;
	Vector m_vAttachment=null;

	public Mail(String strDest,String strFileName)
	 {
		Vector vDest=new Vector();
		vDest.add(strDest);
		init(vDest,strFileName);
	 }
	 
	public Mail(Vector vDest,String strFileName)
	 {
		init(vDest,strFileName);
	 }
	 
	private void init(Vector vDest,String strFileName)
	 {
		m_vDest=vDest;
		m_strFileName=strFileName;
		m_vVariables=new Vector() ;
		m_vAttachment=new Vector();
	 }

	public void setAttachement(String filename,String content)
	 {
		MailAttachment a=new MailAttachment(filename,content);
		m_vAttachment.addElement(a);
	 }	 

	public void setAttachement(String filename,File file)
	 {
		MailAttachment a=new MailAttachment(filename,file);
		m_vAttachment.addElement(a);
	 }

	public void setVariable(String name,String value)
	 {
		MailVariable v=new MailVariable(name,value);
		m_vVariables.addElement(v);
	 }
	 	 
	private String readSubject()
	 {
		return readPart(m_strFileName+"_subject.txt");
	 }

	private String readBody()
	 {
		return readPart(m_strFileName+"_body.txt");
	 }
	 
	private String readHtml()
	 {
		return readPart(m_strFileName+".html");
	 }

	/**
	 * Joins the lines of MAIL_DIR/strFileName and then substitutes variables; returns null when
	 * the file can't be opened or read, which send() treats as "part absent".
	 */
	private String readPart(String strFileName) 
	 {
		FileReader fIn=null;
		BufferedReader bIn=null;
		String strResult="";
		String strTmp=null;
		boolean bNotFirst=false;
		
		try
		{
			fIn = new FileReader(Mail.MAIL_DIR+"/"+strFileName);
			bIn = new BufferedReader(fIn);
			while((strTmp=bIn.readLine()) != null)
			 {
				// The separator goes only between lines, so a file holding "a" and "b" with a
				// final newline yields "a\nb", and \r\n endings come back as \n.
				if(bNotFirst) strResult+="\n"+strTmp;
				else { strResult+=strTmp;}
				bNotFirst=true;
			 }
			}
		catch (IOException ioe)
		 {
			System.out.println("Mail.readPart():"+ioe);
			strResult=null;
		 }
		finally
		 {
			try
			 {
				if(bIn!=null) bIn.close();
				if(fIn!=null) fIn.close();
			 }
			catch (IOException e) {}
		 }
		
		if(strResult!=null)
		 {
			for(int i=0; i<m_vVariables.size(); i++)
			 {
				MailVariable v=(MailVariable)m_vVariables.elementAt(i);
				strResult=replace(strResult,"$$"+v.name,v.value);
			 }
		 }
			
		return strResult;
	 } 



   public void send()
    {
    	 
    	Session session= Session.getDefaultInstance(Mail.MAIL_PROPERTIES, null);
        MimeMessage mimeMessage=new MimeMessage(session);
        
        String subject=readSubject();
		String msgTxt=readBody();
		String msgHtml=readHtml();
        
        try {	
			mimeMessage.setFrom(new InternetAddress(Mail.MAIL_FROM));
			mimeMessage.setSubject(subject);
			mimeMessage.setSentDate(new java.util.Date());
			mimeMessage.setContentID("TelrorenMail__00000000000");
			
			MimeBodyPart html=null;
	
			// Without a readable .html template no HTML part is made; without a _body.txt template
			// the text part is built but not added, so if both are missing the alternative part is
			// empty.
			if(msgHtml!=null)
			 {
				html = new MimeBodyPart();
				html.setContent(msgHtml, "text/html");
			 }
	
			MimeBodyPart txt = new MimeBodyPart();
			if(msgTxt!=null) txt.setText(msgTxt);
						
			//Create Multiparts
			//first a mixed part
			Multipart mvmixed = new MimeMultipart("mixed");
			
			//now an alternative part 
			Multipart mvalternative =new MimeMultipart("alternative");
			if(msgTxt!=null) mvalternative.addBodyPart(txt);
			if(html!=null) mvalternative.addBodyPart(html);
					
			MimeBodyPart mbpalt=new MimeBodyPart();
			mbpalt.setContent(mvalternative);
			mvmixed.addBodyPart(mbpalt);
			
			
			// add attachements if they exist
			if( m_vAttachment.size()!=0 )
			 {
			 	for(int i=0; i<m_vAttachment.size(); i++)
			 	 {
					MailAttachment a=(MailAttachment)m_vAttachment.elementAt(i);
					// The default name is written back into the attachment, so the third unnamed
					// one becomes "join-3.txt" and keeps that name on later sends.
					if(a.filename==null) a.filename="join-"+(i+1)+".txt";
			 				
			 		MimeBodyPart bp = new MimeBodyPart();
					bp.setFileName(a.filename);
					if(a.isFile)
					{
						FileDataSource mfds=new FileDataSource(a.content);
						bp.setDataHandler(new DataHandler(mfds));
					}
					else
					{
						bp.setText(a.content);
					}
					mvmixed.addBodyPart(bp);
			 	 }
			 }
			
			mimeMessage.setContent(mvmixed);
							
		

		///----- create message list
		Vector vList=new Vector();
		boolean bAdmin=false;
		
		for(int j=0; j<m_vDest.size(); j++)
		 {
			String strEmail=(String)m_vDest.elementAt(j);
			// However many destinations carry this prefix, they only set the flag, so the admin
			// addresses are added once, after all the other addresses.
			if(strEmail.startsWith("list:admin")) bAdmin=true;
			else vList.addElement(strEmail);
		 }

		//---- check if we have to had potential admin
		if(bAdmin && Mail.MAIL_ADMIN!=null)
		 {
			// add every admin address
			for(int k=0; k<Mail.MAIL_ADMIN.size(); k++)
			 {
				vList.addElement(Mail.MAIL_ADMIN.elementAt(k));
			 }
		 }			
		
			// first valid address is the recipient, the others are in blind copy
			Message.RecipientType recType=Message.RecipientType.TO;
			for(int   i=0; i<vList.size(); i++)
			 {
				// Each address is parsed on its own; one that InternetAddress rejects is skipped,
				// so the next accepted address becomes TO instead.
				String strEmail=(String)vList.elementAt(i);
                try
                 {
					mimeMessage.addRecipient(recType,new InternetAddress(strEmail));
					// The type switches only after a successful add, so at most one address is TO
					// and every later one is BCC.
					if(recType == Message.RecipientType.TO) recType=Message.RecipientType.BCC;

				}
                catch(AddressException e) {}
			 }
			
			 Transport.send(mimeMessage);
			
        } catch (MessagingException e)
		 {
			// Build and send failures are only printed; the caller gets no exception or result to
			// detect them.
			System.out.println("error-->"+e.getMessage());
			e.printStackTrace();
         }
    }


	//---------------------------------------------------------------------
	//         Remplace une chaine de caractere par une autre
	//---------------------------------------------------------------------
	final String replace(String source,String from,String to)
	 {
		String strBuffer=new String();
		int offset=0;
		
		int i=0;

		if(source==null) source=new String();

		// The search resumes after the match in source, so inserted text is never rescanned:
		// replace("a$$Xb","$$X","$$X!") returns "a$$X!b".
		while((i=source.indexOf(from,offset)) != -1)
		 {
			strBuffer=strBuffer+source.substring(offset,i);
			// A null replacement is appended as the text "null".
			strBuffer=strBuffer+to;
			offset=i+from.length();
		 }
		strBuffer=strBuffer+source.substring(offset,source.length());
		return(strBuffer);
	 }
}
