package com.lanrenor.core.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Class that handles the loading of classes from class directories
 * 
 */
public class ClassLoadUtil {

	/**
	 * Find all the classes from the given directory and load them with the given
	 * loader.
	 * 
	 * @param loader class loader to load the classes.
	 * @param dir    the application dir location.
	 */
	public static void loadAllClasses(URLClassLoader loader, String dir) throws ClassNotFoundException {
		// The loader must already have these directories and jars on its URLs, for example from
		// getClassPaths. Otherwise loadClass throws ClassNotFoundException on the first name it
		// can't find.
		Assert.assertNotNull("Class Loader loader is null!", loader);
		// application->classes
		File classes = new File(dir + File.separator + "classes");
		if (classes.exists() && classes.canRead() && classes.isDirectory()) {
			loadClasses(loader, classes);
		}
		// applications/XX/LIB
		File lib = new File(dir + File.separator + "lib");
		if (lib.exists() && lib.canRead() && lib.isDirectory()) {
			String[] filenames = lib.list();
			// Only names ending in ".jar", in any case, are loaded. The classes directory is
			// always loaded before the jars.
			for (int i = 0; i < filenames.length; i++) {
				String filename = filenames[i].toLowerCase();
				if (filename.endsWith(".jar")) {
					File jar = new File(lib, filenames[i]);
					loadJar(loader, jar);
				}
			}
		}
	}

	/**
	 * Load all the classes loaded from the given directory.
	 * 
	 * @param loader class loader
	 * @param dir    the directory
	 */
	public static void loadClasses(URLClassLoader loader, File dir) throws ClassNotFoundException {
		// The directory itself is the root, so its files get no package prefix.
		String[] classList = listClasses(dir, dir.toString());
		for (int i = 0; i < classList.length; i++) {
			loader.loadClass(classList[i]);
		}
	}

	/**
	 * Load all the classes loaded from the given jar.
	 * 
	 * @param loader class loader
	 * @param jar    the jar file
	 */
	public static void loadJar(URLClassLoader loader, File jar) throws ClassNotFoundException {
		String[] classList = listJar(jar);
		for (int i = 0; i < classList.length; i++) {
			loader.loadClass(classList[i]);
		}
	}

	/**
	 * Get a list of all the class names and their last modified date values from
	 * .../classes and ../lib
	 * 
	 * @param dir the application dir location.
	 */
	public static HashMap<String, Long> getAllLastModified(String dir) {
		// Keys are class names and values are file times in milliseconds. The classes directory is
		// scanned first, so a class also found in a jar ends up with the jar's time.
		HashMap<String, Long> h = new HashMap<String, Long>();

		// application->classes
		File classes = new File(dir + File.separator + "classes");
		if (classes.exists() && classes.canRead() && classes.isDirectory()) {
			getLastModifiedClasses(classes, classes.toString(), h);
		}
		// applications/XX/LIB
		File lib = new File(dir + File.separator + "lib");
		if (lib.exists() && lib.canRead() && lib.isDirectory()) {
			String[] filenames = lib.list();
			for (int i = 0; i < filenames.length; i++) {
				String filename = filenames[i].toLowerCase();
				if (filename.endsWith(".jar")) {
					File jar = new File(lib, filenames[i]);
					getLastModifiedJar(jar, h);
				}
			}
		}
		return h;
	}

	/**
	 * Get a list of all the class names from .../classes and ../lib
	 * 
	 * @param dir the application dir location.
	 */
	public static String[] listAllClasses(String dir) {
		ArrayList<String> l = new ArrayList<String>();
		String[] classNames = null;
		// application->classes
		File classes = new File(dir + File.separator + "classes");
		if (classes.exists() && classes.canRead() && classes.isDirectory()) {
			classNames = listClasses(classes, classes.toString());
			for (int i = 0; i < classNames.length; i++) {
				l.add(classNames[i]);
			}
		}
		// applications/XX/LIB
		File lib = new File(dir + File.separator + "lib");
		if (lib.exists() && lib.canRead() && lib.isDirectory()) {
			String[] filenames = lib.list();
			for (int i = 0; i < filenames.length; i++) {
				String filename = filenames[i].toLowerCase();
				if (filename.endsWith(".jar")) {
					File jar = new File(lib, filenames[i]);
					classNames = listJar(jar);
					for (int j = 0; j < classNames.length; j++) {
						l.add(classNames[j]);
					}
				}
			}
		}
		// Duplicates are kept. A class present in both the classes directory and a jar appears
		// twice.
		return l.toArray(new String[l.size()]);
	}

	/**
	 * Get a list of all the class names from .../classes and ../lib of every
	 * subdirectory of the given directory.
	 * 
	 * @param dir the directory holding the adapter directories.
	 */
	public static String[] listAllAdapterClasses(String dir) {
		String[] classNames = null;
		ArrayList<String> l = new ArrayList<String>();
		// Only subdirectories are scanned, each as its own application dir with classes and lib.
		// Plain files are skipped.
		File[] gateways = new File(dir).listFiles();
		for (int i = 0; i < gateways.length; i++) {
			if (gateways[i].isDirectory()) {
				classNames = listAllClasses(gateways[i].toString());
				for (int j = 0; j < classNames.length; j++) {
					l.add(classNames[j]);
				}
			}
		}
		return l.toArray(new String[l.size()]);
	}

	/**
	 * List all classes in the given directory.
	 * 
	 * @param dir      the directory to scan
	 * @param rootPath the root path the package names are relative to
	 * @return An array of strings of class type names
	 */
	public static String[] listClasses(File dir, String rootPath) {
		String className = null;
		ArrayList<String> l = new ArrayList<String>();
		String[] filenames = dir.list();
		File[] files = dir.listFiles();
		// Each files[i] is taken to be the entry named filenames[i]. Unreadable entries are
		// skipped.
		for (int i = 0; i < filenames.length; i++) {
			String filename = filenames[i].toLowerCase();
			if (files[i].canRead()) {
				if (files[i].isDirectory()) {
					// Recursively call this method for this directory
					String[] recursiveClasses = listClasses(files[i], rootPath);
					for (int j = 0; j < recursiveClasses.length; j++) {
						l.add(recursiveClasses[j]);
					}
				} else if (filename.endsWith(".class")) {
					// Extract the class name and strip off '.class'
					filename = filenames[i];
					String packageName = dir.toString();
					if (packageName.startsWith(rootPath)) {
						if (packageName.equals(rootPath)) {
							packageName = "";
						} else {
							// Worked example: root "/app/classes" and dir "/app/classes/com/x"
							// give "com/x." and then "com.x.", so "Foo.class" becomes "com.x.Foo".
							packageName = packageName.substring(rootPath.length() + 1) + ".";
						}
					}
					packageName = packageName.replace(File.separatorChar, '.');
					// Six is the length of ".class". The lower-cased check also lets ".CLASS"
					// through, and the same cut applies to it.
					className = packageName + filename.substring(0, filename.length() - 6);

					// Add the class name
					l.add(className);
				}
			}
		}
		return l.toArray(new String[l.size()]);
	}

	/**
	 * List all classes in the given jar file.
	 * 
	 * @param jar the jar file.
	 * @return An array of strings of class type names
	 */
	public static String[] listJar(File jar) {
		String className = null;
		ArrayList<String> l = new ArrayList<String>();
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(jar);

			Enumeration<JarEntry> classEnum = jarFile.entries();
			String lowerCaseClassName = null;
			while (classEnum.hasMoreElements()) {
				className = classEnum.nextElement().toString();
				lowerCaseClassName = className.toLowerCase();
				// Entries use '/' separators, e.g. "com/x/Foo.class" becomes "com.x.Foo".
				// Directory and resource entries are skipped.
				if (lowerCaseClassName.endsWith(".class")) {
					// Strip off '.class' and replace the '/' with '.'
					className = className.substring(0, className.length() - 6);
					className = className.replace('/', '.');

					// Add the class name
					l.add(className);
				}
			}
		} catch (IOException ignored) {
			Assert.fail("Error with JAR file: " + jar.toString());
		} finally {
			// The jar is closed even when reading fails. An error on close is ignored.
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException ignored) {
				}
			}
		}
		return l.toArray(new String[l.size()]);
	}

	/**
	 * Get the list of class paths.
	 * 
	 * @param dir the application dir location.
	 */
	public static List<URL> getClassPaths(String dir) {
		List<URL> list = new ArrayList<URL>();
		// application->classes
		File classes = new File(dir + File.separator + "classes");
		if (classes.exists() && classes.canRead() && classes.isDirectory()) {
			try {
				// The trailing separator is needed because URLClassLoader treats a URL ending in
				// '/' as a directory and any other URL as a jar.
				String path = classes.getCanonicalPath() + File.separator;
				// Backslashes are turned into '/' so that Windows paths form a valid file URL.
				URL url = new URL("file", null, path.replace('\\', '/'));
				list.add(url);
			} catch (Exception ignored) {
				Assert.fail("Error with class paths: " + dir + "/classes");
			}
		}
		// applications/XX/LIB
		File directory = new File(dir + File.separator + "lib");
		if (directory.exists() && directory.canRead() && directory.isDirectory()) {
			String[] filenames = directory.list();
			for (int i = 0; i < filenames.length; i++) {
				String filename = filenames[i].toLowerCase();
				if (filename.endsWith(".jar")) {
					File file = new File(directory, filenames[i]);
					try {

						URL url = new URL("file", null, file.getCanonicalPath());
						list.add(url);
					} catch (IOException ignored) {
						Assert.fail("Error with class paths: " + dir + "/lib");
					}
				}
			}
		}
		return list;
	}

	/**
	 * List all classes in the given directory and store them in the given HashMap
	 * with the last modified value of their class file.
	 * 
	 * @param dir      the directory to scan
	 * @param rootPath the root path the package names are relative to
	 * @param h        the map to fill
	 */
	private static void getLastModifiedClasses(File dir, String rootPath, HashMap<String, Long> h) {

		String className = null;
		String[] filenames = dir.list();
		File[] files = dir.listFiles();

		for (int i = 0; i < filenames.length; i++) {
			String filename = filenames[i].toLowerCase();

			if (files[i].canRead()) {
				if (files[i].isDirectory()) {
					// Recursively call this method for this directory
					getLastModifiedClasses(files[i], rootPath, h);
				} else if (filename.endsWith(".class")) {
					// Class files each carry their own modification time.
					Long lastModified = new Long(files[i].lastModified());

					// Extract the class name and strip off '.class'
					filename = filenames[i];
					String packageName = dir.toString();

					if (packageName.startsWith(rootPath)) {
						if (packageName.equals(rootPath)) {
							packageName = "";
						} else {
							packageName = packageName.substring(rootPath.length() + 1) + ".";
						}
					}

					packageName = packageName.replace(File.separatorChar, '.');
					className = packageName + filename.substring(0, filename.length() - 6);

					h.put(className, lastModified);
				}
			}
		}
	}

	/**
	 * List all classes in the given jar file and store them in the given HashMap
	 * with the last modified value of the jar file.
	 * 
	 * @param jar the jar file
	 * @param h   the map to fill
	 */
	private static void getLastModifiedJar(File jar, HashMap<String, Long> h) {
		String className = null;
		JarFile jarFile = null;

		try {

			// Every class from the jar gets the jar's own time, so rebuilding the jar marks all
			// its classes as changed.
			Long lastModified = new Long(jar.lastModified());

			jarFile = new JarFile(jar);

			Enumeration<JarEntry> classEnum = jarFile.entries();
			String lowerCaseClassName = null;
			while (classEnum.hasMoreElements()) {
				className = classEnum.nextElement().toString();
				lowerCaseClassName = className.toLowerCase();
				if (lowerCaseClassName.endsWith(".class")) {
					// Strip off '.class' and replace the '/' with '.'
					className = className.substring(0, className.length() - 6);
					className = className.replace('/', '.');

					// A class name that repeats overwrites the earlier value in the map.
					h.put(className, lastModified);
				}
			}
		} catch (IOException ignored) {
			Assert.fail("Error with JAR file: " + jar.toString());
		} finally {
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
