/*
 * Defines classes from a plugin jar and picks a plugin implementation from it. The jar is read
 * either from the stream that AbstractSingleEcuJob.retriveFileFromJar returns for a given class,
 * or from a file on disk when no class is given. findClass tries the cache, then the system
 * loader, then the parent loader. Only after those fail does it scan the jar for a matching entry,
 * which it defines and caches. listClasses turns every class entry into a dotted name, and
 * findInterface walks that list through findClass to instantiate the first class whose interface
 * matches.
 */
package com.ixtatia.odxjobs.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.logging.Logger;

/**
 * Each lookup reopens and rescans the jar, so a class found late in the jar costs a full pass over
 * the earlier entries.
 */
public class PluginLoader extends ClassLoader {
	private String pluginJarName;
	private String interfaceName;
	private Logger log;
	private Class jarClass;
	/**
	 * The parent loader is the loader of jarClass, and the jar itself is read from the stream
	 * obtained through jarClass.
	 */
	public PluginLoader(Class jarClass,String pluginJarName,String interfaceName,Logger log) {
		super(jarClass.getClassLoader());
		this.jarClass=jarClass;
		this.pluginJarName=pluginJarName;
		this.interfaceName=interfaceName;
		this.log=log;
		// log is used right away, so a null Logger fails here with a NullPointerException.
		this.log.fine("used plugin:"+pluginJarName);
	}
	public PluginLoader(String pluginJarName,String interfaceName,Logger log) {
		// System is loaded by the bootstrap loader, so getClassLoader returns null here and the
		// parent becomes the bootstrap loader; getParent() then returns null and the parent step
		// in findClass is skipped.
		super(System.class.getClassLoader());
		jarClass=null;
		this.pluginJarName=pluginJarName;
		this.interfaceName=interfaceName;
		this.log=log;
		this.log.fine("used plugin:"+pluginJarName);
	}
	/**
	 * Keyed by the dotted name taken from the jar entry, not by the name the caller asked for.
	 */
	private Hashtable<String, Class> classes = new Hashtable<String, Class>();

	/**
	 * Replaces the default parent-first loadClass, so every request, including ones from classes
	 * this loader defined, goes through findClass and its cache.
	 */
	public Class loadClass(String className) throws ClassNotFoundException {
		return findClass(className);
	}

	@Override
	public Class findClass(String className) throws ClassNotFoundException {
		Class result = null;
		result = classes.get(className); // checks in cached classes
		if (result != null) {
			return result;
		} else {
			// Any exception here, not only ClassNotFoundException, moves the lookup on to the
			// parent and then to the jar.
			try {
				// system class check
				return findSystemClass(className);
			} catch (Exception e) {
				try {
					if (this.getParent() != null) {
						Class clas = this.getParent().loadClass(className);
						if (clas != null)
							return clas;
					}
				} catch (ClassNotFoundException e1) {
				}
				// What failed while reading the jar or defining the class, if anything.
				Throwable cause = null;
				// A non-null jarClass selects the jar stream from the class; otherwise
				// pluginJarName is opened as a file path.
				if(jarClass!=null){
					//retrive from preset jar
					JarInputStream inStream = null;
					try {
						inStream = new JarInputStream(
								AbstractSingleEcuJob.retriveFileFromJar(jarClass,
										pluginJarName));
						JarEntry entry;
						while ((entry = inStream.getNextJarEntry()) != null) {
							String name = entry.getName();
							log.info("file in jar found:" + name);
							if (name.endsWith(".class")) {
								// An entry "com/x/Foo.class" becomes "com.x.Foo".
								name = name.substring(0, name.length() - ".class".length());
								name = name.replace("/", ".");
								// The comparison ignores case, but defineClass receives the
								// requested className while the cache stores the name from the
								// entry.
								if (name.equalsIgnoreCase(className)) {
									ByteArrayOutputStream buffer = new ByteArrayOutputStream();
									// JarInputStream.read returns -1 at the end of the current
									// entry, so only this class's bytes are collected.
									int data = inStream.read();
									while (data != -1) {
										buffer.write(data);
										data = inStream.read();
									}
									byte[] classData = buffer.toByteArray();
									Class definedClass = defineClass(className, classData, 0,
											classData.length);
									resolveClass(definedClass);
									classes.put(name, definedClass);
									log.finest("class loaded from pluginjar:" + name);
									return definedClass;
								}
							}
							// Moves the stream past the rest of an entry that did not match.
							inStream.closeEntry();
						}
					}catch(Error e2){
						e2.printStackTrace();
						log.finest(e2.getMessage());
						cause = e2;
					} catch (Exception e2) {
						e2.printStackTrace();
						cause = e2;
					} finally {
						if (inStream != null) {
							try {
								inStream.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
					
				}else{
					//load from the plugin jar file on disk
					JarInputStream inStream = null;
					try {
						inStream = new JarInputStream(
								new FileInputStream(new File(pluginJarName)));
						JarEntry entry;
						while ((entry = inStream.getNextJarEntry()) != null) {
							String name = entry.getName();
							log.info("file in jar found:" + name);
							if (name.endsWith(".class")) {
								name = name.substring(0, name.length() - ".class".length());
								name = name.replace("/", ".");
								if (name.equalsIgnoreCase(className)) {
									ByteArrayOutputStream buffer = new ByteArrayOutputStream();
									int data = inStream.read();
									while (data != -1) {
										buffer.write(data);
										data = inStream.read();
									}
									byte[] classData = buffer.toByteArray();
									Class definedClass = defineClass(className, classData, 0,
											classData.length);
									resolveClass(definedClass);
									classes.put(name, definedClass);
									log.finest("class loaded from pluginjar:" + name);
									return definedClass;
								}
							}
							inStream.closeEntry();
						}
					}catch(Error e2){
						e2.printStackTrace();
						log.finest(e2.getMessage());
						cause = e2;
					} catch (Exception e2) {
						e2.printStackTrace();
						cause = e2;
					} finally {
						if (inStream != null) {
							try {
								inStream.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
				// Reached when the jar has no matching entry or reading failed; cause stays null
				// in the first case.
				throw new ClassNotFoundException(className, cause);
			}
		}
	}
	public ArrayList<String> listClasses(){
		JarInputStream inStream = null;
		ArrayList<String> classNames=new ArrayList<String>();
		// Any failure, including a missing jar, is only logged, and the names collected up to that
		// point (possibly none) are returned.
		try {
			if(jarClass!=null)
				inStream = new JarInputStream(
						AbstractSingleEcuJob.retriveFileFromJar(jarClass,
								pluginJarName));
			else
				inStream= new JarInputStream(
						new FileInputStream(new File(pluginJarName)));
			JarEntry entry;
			while ((entry = inStream.getNextJarEntry()) != null) {
				String name = entry.getName();
				if (name.endsWith(".class")) {
					name = name.substring(0, name.length() - ".class".length());
					name = name.replace("/", ".");
					classNames.add(name);
				}
				inStream.closeEntry();
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.warning("unable to finde jar file:"+pluginJarName);
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return classNames;
	}
	/**
	 * Instantiates the first class, in jar order, whose directly declared interfaces include one
	 * whose name matches interfaceName as a regular expression. Interfaces inherited through a
	 * superclass are not checked. If loading or instantiation fails, the search continues; it
	 * throws only when no class qualifies.
	 */
	public Object findInterface() throws Exception{
		ArrayList<String> classNames=listClasses();
		for(String className:classNames){
			Class impl;
			try {
				// Because findClass asks the system and parent loaders first, a same-named class
				// visible there is inspected instead of the one in the jar.
				impl=this.findClass(className);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				continue;
			}
			Class[] interfaces=impl.getInterfaces();
			for(int xx=0;xx<interfaces.length;xx++){
				// String.matches needs the whole interface name to match, so "Plugin" matches
				// nothing in a package while ".*\\.Plugin" does.
				if(interfaces[xx].getName().matches(interfaceName)){
					try {
						log.info("plugin with interface "+interfaceName+" and implementation "+impl.getName()+" used");
						// Needs an accessible no-argument constructor; a failure is printed and
						// the remaining interfaces and classes are still tried.
						return impl.newInstance();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		throw new Exception("unable to find interface "+interfaceName);
		
	}
}
