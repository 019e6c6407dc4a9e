/*
 * Finds classes assignable to a given type by listing the .class entries of jar files and turning
 * each entry path into a class name loaded with Class.forName. The one-argument form collects the
 * jars named on java.class.path and concatenates the per-jar results, so a jar listed twice yields
 * its classes twice.
 */
package com.telroren.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassToolkit
{
	public static List getImplementers(Class baseClass)
	 {
		List implementers=new ArrayList();

		JarFile[] jars=ClassToolkit.getJarFromClasspath();

		for(int i=0; i<jars.length; i++)
		 {
			implementers.addAll(ClassToolkit.getImplementers(baseClass,jars[i]));
		 }

		return implementers;
	 }

	public static List getImplementers(Class baseClass,JarFile jar)
	 {
		List implementers=new ArrayList();

		Enumeration ent=jar.entries();
		while(ent.hasMoreElements())
		 {
			String entryName=((JarEntry)ent.nextElement()).getName();

			String binary=getClassNameFromFileName(entryName);
			if(binary!=null)
			 {
				try
				 {
				 	// Class.forName initializes each class, running its static initializers; a
				 	// class that fails to load or initialize is skipped by the catch below.
				 	Class loaded=Class.forName(binary);
				 	if(baseClass.isAssignableFrom(loaded) && baseClass!=loaded)
				 	 {
						implementers.add(loaded);
					 }
				 }
				 catch(Throwable t) {}
			 }
		 }

		return implementers;
	 }

	private static String getClassNameFromFileName(String file)
	 {
		String classname=null;

		if (file.endsWith(".class"))
		 {
			// "com/a/B.class" becomes "com.a.B", and a nested entry such as "A$B.class" keeps the
			// "$".
			classname=file.substring(0, file.length() - ".class".length());
			classname=classname.replace('/','.').replace('\\','.');
		 }

		return classname;
	 }

	private static JarFile[] getJarFromClasspath()
	 {
		List listJar=new ArrayList();

		String classPath = System.getProperty("java.class.path"); 

		String[] classPathFiles = classPath.split(File.pathSeparator);
		for (int i = 0; i < classPathFiles.length; ++i)
		 {
			// Directories on the class path are ignored; only existing .jar files are opened.
			if(classPathFiles[i].endsWith(".jar"))
			 {
				 File jar=new File(classPathFiles[i]);

				 if(jar.exists() && jar.isFile())
				  {
					 try { listJar.add(new JarFile(jar)); } catch (IOException e) { e.printStackTrace(); }
				  }
			 }
		}

		JarFile[] arrayJar=new JarFile[listJar.size()];

		listJar.toArray(arrayJar);

		return arrayJar;
	 }

	}
