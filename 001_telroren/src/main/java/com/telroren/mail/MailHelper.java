/*
 * Reads a text file of addresses into a Vector of strings, keeping each untrimmed line that
 * doesn't start with "#" and contains "@".
 */
package com.telroren.mail;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class MailHelper
{
	public static Vector getEmailList(String strFileName) 
	 {
		FileReader  fIn=null;
		BufferedReader bIn=null;
		
		Vector vList=new Vector();
		
		try
		{
			fIn = new FileReader(strFileName);
			bIn = new BufferedReader(fIn);
			String strTmp;
			while((strTmp=bIn.readLine()) != null)
			 {
			 	// skip comments and lines without an address
			 	if(!strTmp.startsWith("#") && strTmp.indexOf("@")!=-1)
			 	 {
					vList.addElement(strTmp);
				}
			 }
		}
		catch (IOException ioe)
		 {
			// The lines gathered so far are still returned, so a missing file gives an empty
			// vector rather than null.
			System.out.println("MailHelper.getEmailList():"+ioe);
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

		return vList;
	 } 
	
}
