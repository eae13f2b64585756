/*
 * Loads classes from a plugin jar that AbstractSingleEcuJob.retriveFileFromJar locates relative to
 * jarClass, and picks one that implements a named interface. findInterface lists every class
 * entry, loads each through findClass and instantiates the first one with an interface whose name
 * matches interfaceName as a regular expression. findClass tries its cache, then the system
 * loader, then the parent, and only then scans the jar and defines the bytes of the matching
 * entry. Classes defined from the jar are cached in classes under their jar entry name.
 */
package com.ixtatia.odxjobs.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.logging.Logger;

public class PluginLoader extends ClassLoader {
	private String pluginJarName;
	private String interfaceName;

	private Logger logger;
	/**
	 * Class whose location is used to find the plugin jar; its class loader becomes this loader's
	 * parent.
	 */
	private Class jarClass;

	public PluginLoader(Class jarClass, String pluginJarName,
			String interfaceName, Logger log) {
		super(jarClass.getClassLoader());
		this.jarClass = jarClass;

		this.pluginJarName = pluginJarName;
		this.interfaceName = interfaceName;
		this.logger = log;
		logger.fine("used plugin:" + pluginJarName);
	}

	private Hashtable<String, Class> classes = new Hashtable<String, Class>();

	@Override
	public Class loadClass(String name) throws ClassNotFoundException {
		return findClass(name);
	}

	@Override
	public Class findClass(String className) throws ClassNotFoundException {
		Class result = null;
		result = classes.get(className);
		if (result != null)
			return result;

		// Classes the system or parent loader can supply are returned as they are, so a jar class
		// with the same name is never defined here.
		try {
			return findSystemClass(className);
		} catch (Exception e) { // not found in system, try parent classloader
			try {
				Class cc = this.getParent().loadClass(className);
				if (cc != null)
					return cc;
			} catch (ClassNotFoundException e1) {
			}

		}

		JarInputStream jin = null;
		// What failed while reading the jar or defining the class, if anything.
		Throwable cause = null;
		try {
			jin = new JarInputStream(
					AbstractSingleEcuJob.retriveFileFromJar(jarClass,
							pluginJarName));
			JarEntry je = jin.getNextJarEntry();
			while (je != null) {
				String name = je.getName();
				System.out.println("file in jar found:" + name);
				// An entry such as a/b/Foo.class becomes a.b.Foo before it is compared, ignoring
				// case, with the requested name.
				if (name.endsWith(".class")) {
					name = name.substring(0, name.length() - ".class".length());
					name = name.replace("/", ".");
					if (name.equalsIgnoreCase(className)) {
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						// Reading from the JarInputStream after getNextJarEntry yields only this
						// entry's bytes, and -1 marks the end of the entry.
						int data = jin.read();
						while (data != -1) {
							buffer.write(data);
							data = jin.read();
						}
						byte[] classData = buffer.toByteArray();
						result = defineClass(className, classData, 0,
								classData.length);
						resolveClass(result);
						classes.put(name, result);
						logger.finest("class loaded from pluginjar:" + name);
						break;
					}
				}
				jin.closeEntry();
				je = jin.getNextJarEntry();
			}
		} catch (Error e) {
			e.printStackTrace();
			logger.finest(e.getMessage());
			cause = e;
		} catch (Exception e) {
			e.printStackTrace();
			cause = e;
		} finally {
			if (jin != null) {
				try {
					jin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Thrown when the class was found neither by the other loaders nor in the jar.
		if (result == null)
			throw new ClassNotFoundException(className, cause);
		return result;
	}

	public ArrayList<String> listClasses() {
		JarInputStream jin = null;
		ArrayList<String> classNames = new ArrayList<String>();
		try {
			// The jar is located relative to jarClass, as in findClass.
			jin = new JarInputStream(
					AbstractSingleEcuJob.retriveFileFromJar(jarClass,
							pluginJarName));
			JarEntry je = jin.getNextJarEntry();
			while (je != null) {
				String name = je.getName();
				if (name.endsWith(".class")) {
					name = name.substring(0, name.length() - ".class".length());
					name = name.replace("/", ".");
					classNames.add(name);
				}
				jin.closeEntry();
				je = jin.getNextJarEntry();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jin != null) {
				try {
					jin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return classNames;
	}

	/**
	 * Returns a new instance of the first listed class that implements a matching interface, or
	 * null when none does. A listed class that fails to load is skipped.
	 */
	public Object findInterface() {
		ArrayList<String> classNames = listClasses();
		for (String name : classNames) {
			Class impl;
			try {
				impl = findClass(name);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				continue;
			}
			Class[] interfaces = impl.getInterfaces();
			for (int i = 0; i < interfaces.length; i++) {
				// matches treats interfaceName as a regular expression over the whole interface
				// name, so a dot in it matches any character.
				if (interfaces[i].getName().matches(interfaceName)) {
					try {
						logger.fine("plugin with interface " + interfaceName
								+ " and implementation " + impl.getName()
								+ " used");
						// A failing instantiation skips only this interface entry, and the search
						// goes on.
						return impl.newInstance();
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
				}
			}
		}
		return null;
	}
}
