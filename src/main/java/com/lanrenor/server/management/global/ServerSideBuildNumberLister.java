package com.lanrenor.server.management.global;

import com.lanrenor.server.controller.Controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Methods to read the build numbers from the server-side jars and wars and format
 * them to be human-readable.
 * 
 */
public final class ServerSideBuildNumberLister {
    
    /**
     * Only static methods; the private constructor keeps the class from being instantiated.
     */
    private ServerSideBuildNumberLister() { /* do not call */};
    
    /**
     * Formats the contents of the Implementation-Version from the server-side jars
     * and wars into a human-readable format.
     * 
     * @param  currentDir  the file path to the directory where admin.jar resides
     * @param  webAppsDir  the file path to the directory where most .jars and .wars reside
     * 						(the path necessary to obtain CVP.war)
     * @return             a vector of strings, each informing the user of one product's installed build number
     */
    public static Vector listBuildNumbers(String currentDir, String webAppsDir) {
        // Every section adds its lines to this one vector, in the order of the calls below.
        final Vector results = new Vector(16);
        
        // Add the final file separator to the path
        StringBuffer bf = webAppsDir == null ? null : new StringBuffer(webAppsDir);
        // The separator is appended only when missing.
        if (webAppsDir != null && !webAppsDir.endsWith(File.separator)) {
            bf.append(File.separator);
        }
        // A null webAppsDir stays null, and showLanrenorWarVersion then reports that no location
        // was given instead of reading a war.
        String webAppsDir1 = bf == null ? null : bf.toString();
        
        results.add("Cisco Unified CVP VXML Server v12.6(2) Files");
        results.add("--------------------------------------------------");
        // Only the war is looked up in webAppsDir; every other file is resolved against
        // currentDir.
        results.addAll(ServerSideBuildNumberLister.showLanrenorWarVersion(webAppsDir1));
        results.addAll(ServerSideBuildNumberLister.showFrameworkJarVersion(currentDir));
        results.addAll(ServerSideBuildNumberLister.showAdminVersion(currentDir));
        results.addAll(ServerSideBuildNumberLister.showManagementVersion(currentDir));
        results.add(" ");
        results.add("Unified CVP Elements / Say It Smart Plugins / Loggers");
        results.add("----------------------------------------------------------------------");
        // Elements, plugins and loggers are all read from currentDir/../common/lib.
        results.addAll(ServerSideBuildNumberLister.showCoreElementVersions(currentDir));
        results.addAll(ServerSideBuildNumberLister.showSayItSmartVersions(currentDir));
        results.addAll(ServerSideBuildNumberLister.showLoggerVersions(currentDir));
        results.add(Character.valueOf(' '));
        results.add(System.getProperty("line.separator") + "Installed Gateway Adapters");
        results.add(System.getProperty("line.separator") + "------------------------------------------");
        // One line per adapter jar, or the messages about the gateways folder.
        results.addAll(ServerSideBuildNumberLister.showGatewayAdapterVersions(currentDir));
        return results;
    }

    /**
     * Formats the contents of the Implementation-Version from CVP.war into a human-readable format.
     * @param  currentDir  the file path to the directory where most .jars and .wars reside
     * 						(the path necessary to obtain CVP.war)
     * @return             a vector of strings, each informing the user of one product's installed build number
     */
    private static Vector showLanrenorWarVersion(String currentDir) {
        final Vector results = new Vector(4);
        // A null location gives a single usage line, and nothing is read.
        if(currentDir == null) {
            String osName    = System.getProperty("os.name");
        	String scriptExample;
        	// os.name may be missing. A name containing windows, in any case, picks the batch
        	// example; anything else picks the shell example.
        	if(osName != null && osName.toLowerCase().indexOf("windows") != -1) {
        		scriptExample = "getVersions.bat \"C:\\Cisco\\CVP\\VXMLServer\\Tomcat\"";
        	}
        	else {
        		scriptExample = "getVersions.sh /usr/local/apache-tomcat-5.5.23";
        	}
            results.add("Cisco Unified CVP VXML Server: Unable to obtain version because the location " +
                        "of CVP.war was not passed as an argument to the script (for example: "+ scriptExample +")." +
                        System.getProperty("line.separator"));
            return results;
        }
        // The war name is joined to the location with one more separator.
        String jarFilePath  = currentDir+File.separator+"CVP"+".war";
        File jarFile        = new File(jarFilePath);
        String temp         = "Cisco Unified CVP VXML Server: ";
        try {
            // A readable war gives the Implementation-Version from its named manifest section.
            String build    = extractJarFileBuild(jarFile, "Unified CVP Web Application");
            results.add(temp + build);
        } catch (Exception e) {
        	// look for manifest file
        	String rootPath = Controller.getRootPath();
            // When the war cannot be read, manifest files under the root path are searched for the
            // same section.
            try {
            	results.add(temp + getImplementationVersion(new File(rootPath),"Unified CVP Web Application"));         	
            }
            catch(Exception ioe) {
            	// If both lookups throw, the line shows the label alone, with no version and no
            	// reason.
            	results.add(temp);
            }
        }
        return results;
    }
    
    /**
     * Formats the contents of the Implementation-Version from framework.jar 
     * @param  currentDir  the directory the ../lib/framework.jar path is resolved against
     * @return             a vector of strings, each informing the user of one product's installed build number
     */
    private static Vector showFrameworkJarVersion(String currentDir) {
        final Vector results = new Vector(2);
        // Resolved as currentDir/../lib/framework.jar.
        String jarFilePath  = currentDir+File.separator+".." +File.separator+"lib"+File.separator+"framework.jar";
        File jarFile        = new File(jarFilePath);
        String temp         = "Unified CVP API: ";
        try {
            String build    = extractJarFileBuild(jarFile, "Framework Jar");
            results.add(temp + build);
        } catch (Exception e) {
            // A failure becomes a line with the exception message, and the remaining sections
            // still run.
            results.add(temp + "Unable to obtain version because "+e.getMessage());
        }
        return results;
    }
    
    /**
     * Formats the contents of the Implementation-Version from admin.jar into a 
     * human-readable format.
     * 
     * @param  currentDir  the directory where admin.jar resides
     * @return             a vector with one string telling the user the build number for the application
     *                     (or an error message instead)
     */
    private static Vector showAdminVersion(String currentDir) {
        final Vector results = new Vector(2);
        // admin.jar sits directly in currentDir; the other jars are reached through the parent
        // folder.
        String jarFilePath  = currentDir+File.separator+"admin.jar";
        File jarFile        = new File(jarFilePath);
        String temp         = "Unified CVP Administration: ";
        try {
            String build    = extractJarFileBuild(jarFile, "Admin");
            results.add(temp + build);
        } catch (Exception e) {
            results.add(temp + "Unable to obtain version because "+e.getMessage());
        }
        return results;
    }
    
    /**
     * Formats the contents of the Implementation-Version from audiummanagementbeans.jar
     * into a human-readable format.
     * 
     * @param  currentDir  the directory the ../management/lib path is resolved against
     * @return             a vector with one string telling the user the build number for the beans
     *                     (or an error message instead)
     */
    private static Vector showManagementVersion(String currentDir) {
        final Vector results = new Vector(2);
        String jarFilePath  = currentDir+File.separator+".."+File.separator+"management"+File.separator+"lib"+File.separator+"audiummanagementbeans.jar";
        File jarFile        = new File(jarFilePath);
        String temp         = "Unified CVP Management: ";
        try {
            // The section name must match the one in this jar's manifest. Any other name yields a
            // failure line instead of a version.
            String build    = extractJarFileBuild(jarFile, "Management");
            results.add(temp + build);
        } catch (Exception e) {
            results.add(temp + "Unable to obtain version because "+e.getMessage());
        }
        return results;
    }
    
    /**
     * Formats the contents of the Implementation-Version from elements.jar
     * into a human-readable format.
     * 
     * @param  currentDir  the directory the ../common/lib path is resolved against
     * @return             a vector with one string telling the user the build number for the elements
     *                     (or an error message instead)
     */
    private static Vector showCoreElementVersions(String currentDir) {
        final Vector results = new Vector(2);
        // The file name comes from CORE_ELEMENTS, declared near the end of the class.
        String jarFilePath  = currentDir+File.separator+".."+File.separator+"common"+
                              File.separator+"lib"+File.separator+CORE_ELEMENTS;
        File jarFile        = new File(jarFilePath);
        String temp         = "Core Unified CVP Elements: ";
        try {
            String build    = extractJarFileBuild(jarFile, "Core Elements");
            results.add(temp + build);
        } catch (Exception e) {
            results.add(temp + "Unable to obtain version because "+e.getMessage());
        }
        return results;
    }
    
    /**
     * Formats the contents of the Implementation-Version from SayItSmart.jar
     * into a human-readable format.
     * 
     * @param  currentDir  the directory the ../common/lib path is resolved against
     * @return             a vector with one string telling the user the build number for the plugins
     *                     (or an error message instead)
     */
    private static Vector showSayItSmartVersions(String currentDir) {
        final Vector results = new Vector(2);
        // The file name comes from SAYITSMART_PLUGINS, declared near the end of the class.
        String jarFilePath  = currentDir+File.separator+".."+File.separator+"common"+
                              File.separator+"lib"+File.separator+SAYITSMART_PLUGINS;
        File jarFile        = new File(jarFilePath);
        String temp         = "Unified CVP Say It Smart Plugins: ";
        try {
            String build    = extractJarFileBuild(jarFile, "Say It Smart");
            results.add(temp + build);
        } catch (Exception e) {
            results.add(temp + "Unable to obtain version because "+e.getMessage());
        }
        return results;
    }
    
    /**
     * Formats the contents of the Implementation-Version from Logger jars
     * into a human-readable format.
     * 
     * @param  currentDir  the directory the ../common/lib path is resolved against
     * @return             a vector with one string per logger telling the user the build number
     * 						(or an error message instead)
     */
    private static Vector showLoggerVersions(String currentDir) {
        final Vector results = new Vector(2);
        // This array and allLoggerNames are parallel: entry i of one is labelled by entry i of the
        // other. They must keep the same order and length.
        String [] allLoggers  = { "GlobalAdminLogger.jar",
                                  "GlobalCallLogger.jar",
                                  "GlobalErrorLogger.jar",
                                  "ActivityLogger.jar",
                                  "ApplicationAdminLogger.jar",
                                  "ApplicationErrorLogger.jar",
                                  "ApplicationDebugLogger.jar"
        		                 };
        
        String [] allLoggerNames  = { "Global Administration Logger",
                                      "Global Call Logger",
                                      "Global Error Logger",
                                      "Activity Logger",
                                      "Application Administration Logger",
                                      "Application Error Logger",
                                      "Application Debugging Logger"
        		                    };
        
        File jarFile   = null;
        for(int i = 0; i < allLoggers.length; i++) {
            String jarFilePath  = currentDir+File.separator+".."+File.separator+"common"+
                                  File.separator+"lib"+File.separator+allLoggers[i];                      
            jarFile = new File(jarFilePath);
            String temp         = "Unified CVP "+allLoggerNames[i]+": ";
            try {
                // All seven jars share the Default Loggers manifest section name. Each jar fails
                // on its own without stopping the loop.
                String build    = extractJarFileBuild(jarFile, "Default Loggers");
                results.add(temp + build);
            } catch (Exception e) {
                results.add(temp + "Unable to obtain version because "+e.getMessage());
            }
        }
        return results;
    }
    
    /**
     * Formats the contents of the Implementation-Version from Gateway Adapter jars
     * into a human-readable format.
     * 
     * @param  currentDir  the directory the ../gateways path is resolved against
     * @return             a vector of strings telling the user the build number
     *                     for each gateway adapter jar (or an error message instead)
     */
    private static Vector showGatewayAdapterVersions(String currentDir) {
        final Vector results = new Vector(2);
        
        // where are the gateways
        String gatewaysPath  = currentDir+File.separator+".."+File.separator+"gateways";
        // Resolved as currentDir/../gateways. Each subfolder of it is one adapter.
        File gateways = new File(gatewaysPath);
        
        // some initial validations
        if(!gateways.exists()) {
            results.add("Cannot display because the CVP_HOME\\VXMLServer/gateways folder cannot be found.");
        }
        if(!gateways.canRead()) {
            results.add("Cannot display because the CVP_HOME\\VXMLServer/gateways folder cannot be read.");
        }
        if(!gateways.isDirectory()) {
            results.add("Cannot display because CVP_HOME\\VXMLServer/gateways is not a folder.");
        }
        
        // find the folders
        File [] gatewayList = gateways.listFiles();
        // listFiles returns null when gateways is missing or not a directory. The checks above
        // then only add messages, and no adapter lines follow.
        if(gatewayList != null) {
	        StringBuffer bf = null;
	   		// Plain files in gateways are skipped; only readable folders are treated as adapters.
	   		for(int i=0; i<gatewayList.length; i++) {
	   			// artifacts
	   			if(gatewayList[i].exists() && gatewayList[i].canRead() && gatewayList[i].isDirectory()) 
	   			{
	   				// what is the correct version and its lib folder?
	   				File gatewayLibDir = determineCorrectVersionFolderLib(gatewayList[i]);
	   				// An adapter with no matching version folder is left out without any message.
	   				if(gatewayLibDir != null) {
		   				// get each library from the gateway folder
		   				String gatewayName  = gatewayList[i].getName();
		   				String temp         = gatewayName + ": ";
		   				// bf holds the adapter name prefix and is cut back to it before each jar.
		   				// Each jar gives one line of the form "name: version".
		   				bf = new StringBuffer(temp);           
			   			File [] gatewayLibFiles = gatewayLibDir.listFiles();
			   			// A null listing of the lib folder, for example when it is missing, ends
			   			// the loop at once.
			   			for(int j=0; gatewayLibFiles != null && j<gatewayLibFiles.length; j++) {
			   				// Only names ending in .jar count. The match is case-sensitive, so
			   				// .JAR is skipped.
			   				if(gatewayLibFiles[j].getName().endsWith(".jar")) {
						        bf.setLength(temp.length());
						        try {
						            // Each jar's manifest section is named after its adapter
						            // folder.
						            String build    = extractJarFileBuild(gatewayLibFiles[j], gatewayName);
					 		        bf.append(build);
						        } catch (Exception e) {
						            bf.append("Unable to obtain version because "+e.getMessage());
						        }
						        results.add(bf.toString());	
			   				}
			   			}
	   				}	 
	   			}
	   		}
        }
        return results;
    }
    
    /**
     * Figures out the "correct" version to choose when multiple exist.  For example,
     * when many versions for the GenericGateway adapter exist on the filesystem, which
     * should really be reported as "the version of that adapter"?
     * 
     * @param  adapterFolder  the folder containing all versions of the adapter (ie. GenericGateway)
     * 						  inside the gateways directory (ie. $CVP_HOME\VXMLServer\gateways\GenericGateway)
     * @return                the /lib folder for the version reported to be "correct" (ie. 
     *                         $CVP_HOME\VXMLServer\gateways\GenericGateway\6.0.1\lib), or null if none exists
     */
    private static File determineCorrectVersionFolderLib(File adapterFolder) {
        File toReturn     = null;
        // The version folder searched for is fixed.
        String currentVersion = "6.0.1";
        
        // The number of dots tells a two-part version from a three-part one.
        int periodCount = 0;
        final int  len  = currentVersion.length();
		for (int i=0; i<len; i++) {
		    if(currentVersion.charAt(i) == '.') {
		        periodCount++;
		    }
        }

		// With one dot, only that exact folder is tried.
		if(periodCount == 1) {
			toReturn = new File(adapterFolder, currentVersion);
			// Only the version folder has to exist. A missing lib inside it gives a null listing
			// in the caller, and so no lines.
			if(toReturn.exists()) { return new File(toReturn, "lib"); } else { return null; }
		}

		// For 6.0.1: mainVersion is 6.0 and dotDotVersion is 1.
		String mainVersion      = currentVersion.substring(0, currentVersion.lastIndexOf('.'));
		String dotDotVersion    = currentVersion.substring(currentVersion.lastIndexOf('.')+1, currentVersion.length());
		int dotDotVersionInt    = Integer.parseInt(dotDotVersion);
		// Counts the last part down to 0, newest first. For 6.0.1 it tries 6.0.1, then 6.0.0.
		for(int i=dotDotVersionInt; i>=0; i--) {
			toReturn = new File(adapterFolder, mainVersion +'.'+ Integer.toString(i));
			if(toReturn.exists()) {
				return new File(toReturn, "lib");
			}
		}

		// specified version did not exist
		toReturn = new File(adapterFolder, mainVersion);
		// If no numbered folder exists, it falls back to the folder named by the first parts, 6.0
		// here.
		if(toReturn.exists()) { 
			return new File(toReturn, "lib"); 
		}
	    // null makes the caller skip this adapter.
	    return null;
    }
    
    /**
     * Internal method used to extract the jar file information.
     * 
     * @param  jarFile  the file path to the jar file we need to extract the build number from
     * @return          the build number extracted
     */
    private static String extractJarFileBuild(File jarFile, String attributeName) throws IOException {
        // A missing file, manifest or section makes this throw. Every caller catches it and writes
        // a line instead.
        JarFile jar         = new JarFile(jarFile);
        Manifest manifest   = jar.getManifest();
        // Reads the named per-entry section, not the main attributes.
        Attributes attributes = manifest.getAttributes(attributeName);
        // May be null when the section has no Implementation-Version.
        String build        = attributes.getValue("Implementation-Version");
        return build;
    }

    /**
     * File names of the element and plugin jars under ../common/lib.
     */
    static final String CORE_ELEMENTS    = "elements.jar";
    static final String SAYITSMART_PLUGINS = "SayItSmart.jar";

    /**
     * Parses a file, or the files of a directory recursively, for manifest
     * attributes and returns the Implementation-Version attribute of the
     * manifest.  Returns null if the version attribute can't be found.
     *
     * @param parent      file from which the attribute is to be loaded
     * @param attributeName name of JAR that is represent by the manfest 
     * @return String Represents version of JAR
     */
    public static String getImplementationVersion(File parent,String attributeName) throws IOException {
        // Depth-first search, where the first manifest with a version wins. File.listFiles gives
        // no fixed order, so when several manifests match, the one reported can vary.
        if (parent.isDirectory()) {
            // Go through all files in directory, since an entry 
            // in an extension jar could actually be located in the 
            // directory as well.
            File[] files = parent.listFiles();
            for (int i = 0; i < files.length; ++i) {
                String build = getImplementationVersion(files[i],attributeName);
                if (build != null) {
                    return build;
                }
            }
        // Only manifest files are read.
        } else if (parent.isFile()) {
            String name = parent.getName();
            // Only names ending in .MF or .mf are parsed; jars and other files are not opened.
            if (name.endsWith(".MF") || name.endsWith(".mf")) {
                Manifest manifest = new Manifest(new FileInputStream(parent));
                // Looks up the named entry section as extractJarFileBuild does; the main
                // attributes are not searched.
                Attributes attributes = manifest.getAttributes(attributeName);
                // Search through the list of attributes, to find the
                // implementation version.
                if (attributes != null) {
                    String build = attributes.getValue("Implementation-Version");
                    if (build != null) {
                        return build;
                    }
                }
            }
        }
        // Also reached for a path that is neither a file nor a directory, such as one that does
        // not exist.
        return null;
    }

}
