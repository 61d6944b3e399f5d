/*
 * Writes a VERSION file of key=value lines into the global configuration directory, listing the
 * server's version numbers and the build version of each installed component. createVersionFile
 * writes a product line and the three version parts parsed from a display version string. It then
 * copies selected lines from a Version file and appends the lines gathered by listBuildNumbers.
 * Component values come from the Implementation-Version attribute of a named manifest section.
 * extractJarFileBuild reads that attribute from a jar or war, and getImplementationVersion finds
 * it in loose manifest files. Per-component failures become text in the value, while I/O errors in
 * createVersionFile itself are wrapped in EventException.
 */
package com.lanrenor.server.controller;

import com.lanrenor.server.logger.events.EventException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Generates the VERSION file for CVP-VXMLServer
 */
public final class VersionFile {
    private VersionFile() {
    }

    private static final String IO_EXCEPTION_ERROR = "There was an error performing an IO operation while generating VERSION file in conf directory for VXML Server.";

    /**
     * Creates the VERSION file
     */
    public static void createVersionFile() throws EventException {
        try {
            String versionPath = DirectoryStructure.getInstance().getGlobalConfigPath() + File.separator + "VERSION";
            File version = new File(versionPath);
            // An existing file is deleted first, so the append-mode stream below starts on an
            // empty file rather than adding to old content.
            if (version.exists()) {
                version.delete(); // truncate existing file
                version = new File(versionPath);
            }
            // The encoding is set explicitly to UTF-8, so the output does not depend on the
            // platform default charset.
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(version, true), "UTF-8"));
            PrintWriter writer = new PrintWriter(bufferedWriter);
            try {
                writer.println("PRODUCT_NAME=Cisco Unified CVP VXML Server");
                String displayVersion = "v12.6(2)";
                // For the literal v12.6(2), the major part runs from index 1 to the first dot,
                // giving 12. The minor part lies between the dot and the opening parenthesis,
                // giving 6, and the maintenance part lies between the parentheses, giving 2.
                writer.println("MAJOR_NUMBER=" + getMajorVersion(displayVersion));
                writer.println("MINOR_NUMBER=" + getMinorVersion(displayVersion));
                writer.println("MAINT_NUMBER=" + getMaintVersion(displayVersion));
                // The source Version file lives in a conf directory under the parent of the home
                // directory. If it is missing, the open throws and the error is reported as
                // EventException, while the outer finally still closes the writer.
                BufferedReader reader = new BufferedReader(new FileReader(new File(DirectoryStructure.getInstance().getLanrenorHome())
                        .getParentFile()
                        .getPath() + File.separator + "conf"
                        + File.separator + "Version"));
                String line = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        // Only lines starting with these five keys are copied, unchanged and in
                        // their original order.
                        if (line.startsWith("SR_NUMBER") || line.startsWith("ES_NUMBER")
                                || line.startsWith("DROP_NUMBER") || line.startsWith("BUILD_NUMBER")
                                || line.startsWith("BUILD_TIMESTAMP")) {
                            writer.println(line);
                        }
                    }
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }

                String rootPath = Controller.getRootPath();
                StringBuffer bf = new StringBuffer(rootPath);
                // A trailing separator is added when missing, so the fixed-length trim below
                // always starts from a path ending in the separator.
                if (rootPath != null && !rootPath.endsWith(File.separator)) {
                    bf.append(File.separator);
                }
                rootPath = bf.toString();
                // Drops the last four characters of the separator-terminated root path: a
                // three-character literal plus the one-character path separator. The result is the
                // directory in which showLanrenorWarVersion looks for the web archive.
                String webAppsPath = rootPath.substring(0, rootPath.length() - ("CVP".length() + File.pathSeparator.length()));
                List buildNumbers = listBuildNumbers(DirectoryStructure.getInstance().getGlobalAdminDirectory(), webAppsPath);
                int len = buildNumbers.size();
                for (int i = 0; i < len; i++) {
                    writer.println(buildNumbers.get(i));
                }
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (IOException io) {
            throw new EventException(IO_EXCEPTION_ERROR, io);
        }
    }

    /**
     * All three parsers need a string shaped like v, major, dot, minor, then maintenance in
     * parentheses. If the dot or either parenthesis is missing, substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String getMajorVersion(String displayVersion) {
        return displayVersion.substring(1, displayVersion.indexOf("."));
    }

    public static String getMinorVersion(String displayVersion) {
        return displayVersion.substring(displayVersion.indexOf(".") + 1, displayVersion.indexOf("("));
    }

    public static String getMaintVersion(String displayVersion) {
        return displayVersion.substring(displayVersion.indexOf("(") + 1, displayVersion.indexOf(")"));
    }

    /******************** methods below are used to generate the VERSION file ********************/

    private static Vector listBuildNumbers(String currentDir, String webAppsDir) {
        // The lists are concatenated in a fixed order, which is the order their lines appear in
        // the file. The web archive is looked up in webAppsDir, and every other component is
        // located relative to currentDir.
        Vector results = new Vector(16);
        results.addAll(showLanrenorWarVersion(webAppsDir));
        results.addAll(showFrameworkJarVersion(currentDir));
        results.addAll(showAdminVersion(currentDir));
        results.addAll(showManagementVersion(currentDir));
        results.addAll(showCoreElementVersions(currentDir));
        results.addAll(showSayItSmartVersions(currentDir));
        results.addAll(showLoggerVersions(currentDir));
        results.addAll(showGatewayAdapterVersions(currentDir));
        return results;

    }

    private static Vector showLanrenorWarVersion(String currentDir) {
        Vector results = new Vector(4);
        // With no directory, a single explanatory line is returned instead of a version; its
        // example command depends on whether the os.name property mentions Windows.
        if (currentDir == null) {
            // use Tomcat directory as example argument to script; if using Windows, use examples
            // with first ch as drive letter and \ as file sep
            String osName = System.getProperty("os.name");
            String scriptExample;
            if (osName != null && osName.toLowerCase().indexOf("windows") != -1) {
                scriptExample = "getVersions.bat \"C:\\Cisco\\CVP\\VXMLServer\\Tomcat\"";
            } else {
                scriptExample = "getVersions.sh /usr/local/apache-tomcat-5.5.23";
            }
            results.add("Cisco Unified CVP VXML Server: Unable to obtain version because the location of CVP.war was not passed as an argument to the script (for example: " + scriptExample + ")." + System.getProperty("line.separator"));
            return results;
        }

        String jarFilePath = currentDir + File.separator + "CVP" + ".war";
        File jarFile = new File(jarFilePath);
        // Each key is a display label with spaces replaced by underscores and a trailing equals
        // sign, the same scheme the other show methods use.
        String temp = "Cisco Unified CVP VXML Server".replace(" ", "_") + '=';
        try {
            String build = extractJarFileBuild(jarFile, "Unified CVP Web Application");
            results.add(temp + build);
        } catch (Exception e) {
            String rootPath = Controller.getRootPath();
            try {
                results.add(temp + getImplementationVersion(new File(rootPath), "Unified CVP Web Application"));
            } catch (Exception ioe) {
                results.add(temp); // build number not found in manifest.
            }
        }
        return results;
    }

    private static Vector showFrameworkJarVersion(String currentDir) {
        Vector results = new Vector(2);
        // Most components sit in folders beside currentDir, reached through its parent. A failure
        // for any one of them becomes the value text and does not stop the other components.
        String jarFilePath = currentDir + File.separator + ".." + File.separator + "lib" + File.separator + "framework.jar";
        File jarFile = new File(jarFilePath);
        String temp = "Unified CVP".replace(" ", "_") + "_API=";
        try {
            String build = extractJarFileBuild(jarFile, "Framework Jar");
            results.add(temp + build);
        } catch (Exception e) {
            results.add(temp + "Unable to obtain version because " + e.getMessage());
        }
        return results;
    }

    private static Vector showAdminVersion(String currentDir) {
        Vector results = new Vector(2);
        String jarFilePath = currentDir + File.separator + "admin.jar";
        File jarFile = new File(jarFilePath);
        String temp = "Unified CVP".replace(" ", "_") + "_Administration=";
        try {
            String build = extractJarFileBuild(jarFile, "Admin");
            results.add(temp + build);
        } catch (Exception e) {
            results.add(temp + "Unable to obtain version because " + e.getMessage());
        }
        return results;
    }

    private static Vector showManagementVersion(String currentDir) {
        Vector results = new Vector(2);
        String jarFilePath = currentDir + File.separator + ".." + File.separator + "management" + File.separator + "lib" + File.separator + "audiummanagementbeans.jar";
        File jarFile = new File(jarFilePath);
        String temp = "Unified CVP".replace(" ", "_") + "_Management=";
        try {
            String build = extractJarFileBuild(jarFile, "Management");
            results.add(temp + build);
        } catch (Exception e) {
            results.add(temp + "Unable to obtain version because " + e.getMessage());
        }
        return results;
    }

    private static Vector showCoreElementVersions(String currentDir) {
        Vector results = new Vector(2);
        String jarFilePath = currentDir + File.separator + ".." + File.separator + "common" + File.separator + "lib" + File.separator + "elements.jar";
        File jarFile = new File(jarFilePath);
        String temp = "Core " + "Unified CVP".replace(" ", "_") + "_Elements=";
        try {
            String build = extractJarFileBuild(jarFile, "Core Elements");
            results.add(temp + build);
        } catch (Exception e) {
            results.add(temp + "Unable to obtain version because " + e.getMessage());
        }
        return results;
    }

    private static Vector showSayItSmartVersions(String currentDir) {
        Vector results = new Vector(2);
        String jarFilePath = currentDir + File.separator + ".." + File.separator + "common" + File.separator + "lib" + File.separator + "SayItSmart.jar";
        File jarFile = new File(jarFilePath);
        String temp = "Unified CVP".replace(" ", "_") + "_Say_It_Smart_Plugins=";
        try {
            String build = extractJarFileBuild(jarFile, "Say It Smart");
            results.add(temp + build);
        } catch (Exception e) {
            results.add(temp + "Unable to obtain version because " + e.getMessage());
        }
        return results;

    }

    private static Vector showLoggerVersions(String currentDir) {
        Vector results = new Vector(2);
        // The arrays are parallel: index i pairs a jar file with its label. Every logger jar is
        // read from the same manifest section, which gives one line per logger, seven in all.
        String[] allLoggers = {"GlobalAdminLogger.jar", "GlobalCallLogger.jar", "GlobalErrorLogger.jar", "ActivityLogger.jar",
                "ApplicationAdminLogger.jar", "ApplicationErrorLogger.jar", "ApplicationDebugLogger.jar"};
        String[] allLoggerNames = {"Global Administration Logger", "Global Call Logger", "Global Error Logger",
                "Activity Logger", "Application Administration Logger", "Application Error Logger", "Application Debugging Logger"};
        File jarFile = null;
        for (int i = 0; i < allLoggers.length; i++) {
            String jarFilePath = currentDir + File.separator + ".." + File.separator + "common" + File.separator + "lib" + File.separator + allLoggers[i];
            jarFile = new File(jarFilePath);
            String temp = "Unified CVP".replace(" ", "_") + '_' + allLoggerNames[i].replace(" ", "_") + '=';
            try {
                String build = extractJarFileBuild(jarFile, "Default Loggers");
                results.add(temp + build);
            } catch (Exception e) {
                results.add(temp + "Unable to obtain version because " + e.getMessage());
            }
        }
        return results;
    }

    private static Vector showGatewayAdapterVersions(String currentDir) {
        Vector results = new Vector(2);
        String gatewaysPath = currentDir + File.separator + ".." + File.separator + "gateways";
        File gateways = new File(gatewaysPath);
        // These three checks each add a message independently and none stops the method. For a
        // missing folder all three apply, and listFiles then returns null, so no adapter lines
        // follow the messages.
        if (!gateways.exists()) {
            results.add("Cannot display because the CVP_HOME\\VXMLServer/gateways folder cannot be found.");
        }
        if (!gateways.canRead()) {
            results.add("Cannot display because the CVP_HOME\\VXMLServer/gateways folder cannot be read.");
        }
        if (!gateways.isDirectory()) {
            results.add("Cannot display because CVP_HOME\\VXMLServer/gateways is not a folder.");
        }
        File[] gatewayList = gateways.listFiles();
        if (gatewayList != null) {
            StringBuffer bf = null;
            for (int i = 0; i < gatewayList.length; i++) {
                // Only readable subdirectories count as adapters. Each .jar in the chosen lib
                // folder yields one line, keyed by the adapter folder name, which also names the
                // manifest section that is read.
                if (gatewayList[i].exists() && gatewayList[i].canRead() && gatewayList[i].isDirectory()) {
                    File gatewayLibDir = determineCorrectVersionFolderLib(gatewayList[i]);
                    if (gatewayLibDir != null) {
                        String gatewayName = gatewayList[i].getName();
                        String temp = gatewayName + '=';
                        File[] gatewayLibFiles = gatewayLibDir.listFiles();
                        // The null check covers a version folder with no lib child, because
                        // determineCorrectVersionFolderLib returns the lib path without checking
                        // that it exists.
                        for (int j = 0; gatewayLibFiles != null && j < gatewayLibFiles.length; j++) {
                            if (gatewayLibFiles[j].getName().endsWith(".jar")) {
                                bf = new StringBuffer(temp);
                                try {
                                    String build = extractJarFileBuild(gatewayLibFiles[j], gatewayName);
                                    bf.append(build);
                                } catch (Exception e) {
                                    bf.append("Unable to obtain version because " + e.getMessage());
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

    // Finds the lib folder of the adapter version matching the current release, falling back to
    // lower maintenance versions and then the main version.
    private static File determineCorrectVersionFolderLib(File adapterFolder) {
        File toReturn = null;

        // get current release number of server
        String currentVersion = "6.0.1";

        // see how many periods in number
        int periodCount = 0;
        int len = currentVersion.length();
        for (int i = 0; i < len; i++) {
            if (currentVersion.charAt(i) == '.') {
                periodCount++;
            }
        }

        // With a single dot the version has no maintenance part, so only the folder with exactly
        // that name is tried.
        if (periodCount == 1) { // currentVersion is M.MB
            toReturn = new File(adapterFolder, currentVersion);
            if (toReturn.exists()) {
                return (new File(toReturn, "lib"));
            } else {
                return null;
            }
        } else { // currentVersion is M.MB.S
            // M.MB as main version:
            String mainVersion = currentVersion.substring(0, currentVersion.lastIndexOf('.')); // M.MB
            // S as . version:
            String dotDotVersion = currentVersion.substring(currentVersion.lastIndexOf('.') + 1, currentVersion.length());
            // S in number form:
            int dotDotVersionInt = Integer.parseInt(dotDotVersion);
            // For 6.0.1, the main version is 6.0 and the last part is 1, so folder 6.0.1 is tried,
            // then 6.0.0. The first one that exists wins, and its lib child is returned.
            for (int i = dotDotVersionInt; i >= 0; i--) {
                toReturn = new File(adapterFolder, mainVersion + '.' + Integer.toString(i));
                if (toReturn.exists()) {
                    return new File(toReturn, "lib");
                }
            }
            // If no maintenance folder from the current number down to zero exists, the bare
            // main-version folder is the last resort. A null result makes the caller skip this
            // adapter.
            toReturn = new File(adapterFolder, mainVersion);
            if (toReturn.exists()) {
                return (new File(toReturn, "lib"));
            } else {
                return null;
            }
        }
    }

    /**
     * A jar with no manifest, or a manifest lacking the named section, makes this throw a runtime
     * exception; callers catch Exception and report it in the value. The jar is closed in every
     * case.
     */
    private static String extractJarFileBuild(File jarFile, String attributeName) throws IOException {
        JarFile jar = new JarFile(jarFile);
        try {
            Manifest manifest = jar.getManifest();
            Attributes attributes = manifest.getAttributes(attributeName);
            String build = attributes.getValue("Implementation-Version");
            return build;
        } finally {
            jar.close();
        }
    }

    /**
     * Searches depth-first and returns the first Implementation-Version found in the named section
     * of any file ending in .MF or .mf. Sibling order follows listFiles, which the platform does
     * not guarantee, and null means no match anywhere below parent.
     */
    private static String getImplementationVersion(File parent, String attributeName) throws IOException {
        if (parent.isDirectory()) {
            File[] files = parent.listFiles();

            for (int i = 0; i < files.length; i++) {
                String build = getImplementationVersion(files[i], attributeName);

                if (build != null) {
                    return build;
                }
            }
        } else if (parent.isFile()) {
            String name = parent.getName();

            if (name.endsWith(".MF") || name.endsWith(".mf")) {
                // The stream is closed before the manifest is examined, since the Manifest
                // constructor reads the whole stream.
                FileInputStream in = new FileInputStream(parent);
                Manifest manifest;
                try {
                    manifest = new Manifest(in);
                } finally {
                    in.close();
                }
                Attributes attributes = manifest.getAttributes(attributeName);
                // A manifest without the section or the attribute is passed over, and the search
                // moves on to the next file.
                if (attributes != null) {
                    String build = attributes.getValue("Implementation-Version");
                    if (build != null) {
                        return build;
                    }
                }

            }
        }
        return null;
    }

}
