package com.lanrenor.server.licensing;

import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.VersionFile;
import com.lanrenor.server.logger.EventFactory;
import com.audiumcorp.license.client.LicenseTool;
import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.cvp.licensing.LicenseLoader;
import com.cisco.magellan.ciscoInfo;
import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.LicenseSource;
import com.macrovision.flexlm.VendorInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Provides licensing information.
 * 
 */

public final class LicenseInfo {

    private static final Logger log = Logger.getLogger(LicenseInfo.class.getName());
    /**
     * true when the CVP license is loaded
     * 
     */
    private boolean isCVPLicenseLoaded = false;
    private static final String LICENSE_FILE_NAME = "cvp.license";
    /**
     * The number of ports
     * 
     */
    private int portsFromCVPLicense = 0;

    /**
     * The CVP software license expiration date. If this string is set to
     * "permanent", the expiration date is set to Continuous/Permanent.
     * 
     */
    private String cvpExpirationDate = "permanent";

    /**
     * The CVP software license message
     * 
     */
    private String cvpLicenseMessage = "";

    /**
     * The software feature name
     * 
     */
    private static final String SOFTWARE_LICENSE = "CVP_SOFTWARE";

    /**
     * The VXML Server ports feature name
     * 
     */
    protected static final String FEATURE_PORTS = "SelfServicePorts";

    /**
     * The ports tag in the license vendor string
     * 
     */
    private static final String PORTS_TAG = "PORTS=";

    private static LicenseInfo instance = null;

    /**
     * Default evaluation of the number of sessions.
     * 
     */
    private static final int DEFAULT_EVAL_SESSIONS = 3000;

    /**
     * Maximum number of sessions for debug.
     * 
     */
    private static final int MAX_DEBUG_SESSIONS = 1;

    /**
     * Overwritten on every getNumberOfPorts call, so it holds the factor from the last call.
     */
    private double usagefactor = 1;
    /**
     * Default evaluation expiration date; not set.
     *
     */
    protected static final Calendar DEFAULT_EVAL_EXP_DATE = null;

    private static final String INSTALL_DATE_CMD = "reg query \"HKLM\\SOFTWARE\\Wow6432Node\\Cisco Systems, Inc.\\CVP\" /v Date_Installed";
    
    private static final String CVP_SL_MSG = "*****CVP is migrated to Smart Licensing.*****";
    
    private static String CONVERSION_TOOL_MSG = "The results of running the License Conversion Tool have been stored in: ";
    
    /**
     * Properties defines constants & defaults for getting IP address
     * 
     *
     */
    static final String LICENSE_GET_IP_ADDRESS_TRY = "LicenseManager.getIPAddressTries";
    
    /**
     * Default wait in seconds for a non-loopback address; 180 means giving up after three minutes.
     */
    static final long LICENSE_GET_IP_ADDRESS_TRY_DEF = 180L;
    
    /**
     * The license message
     * 
     */
    private String licenseMessage = null;

    /**
     * true if we are in evaluation mode
     */
    private boolean evaluationMode = true;

    /**
     * true when a valid software license is loaded
     */
    private boolean softwareLicenseLoaded = false;
    
    /**
     * true when the current date is past the expiration date
     */
    private boolean evaluationExpired = false;
    
    private String software_version;
    
    /**
     * This thread checks for exceeding the expiration date of the imported license.
     */
    private Thread licenseExpirationCheckerThread;

    /**
     * Constructor
     */
    private LicenseInfo() {
        // Get root path.
        String rootPath = Controller.getRootPath();

        // Change root path to a absolute one
        String absoluteRootPath = getAbsoluteWebRootPath(rootPath);

        // Write to engine property file
        String configFolder = DirectoryStructure.getInstance()
                .getGlobalConfigPath();
        String propPath = configFolder + File.separator + "lanrenor.properties";
        File propFile = new File(propPath);
        Properties properties = new Properties();
        // The file is created if absent so load() succeeds; other keys are kept, rootPath is
        // overwritten, and any I/O failure is ignored so license loading still runs.
        try {
            if (!propFile.exists()) {
                propFile.createNewFile();
            }
            FileInputStream fis = new FileInputStream(propFile);
            try {
                properties.load(fis);
            } finally {
                fis.close();
            }
            properties.setProperty("rootPath", absoluteRootPath);
            FileOutputStream fos = new FileOutputStream(propFile);
            try {
                properties.store(fos, "");
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            // Ignore
        }

        // Runs before the flags below are set, so whatever message loading produced is replaced by
        // CVP_SL_MSG.
        loadCVPLicenseFile();

        evaluationMode = true;
        evaluationExpired = false;
        cvpLicenseMessage = CVP_SL_MSG;
    }

    /**
     * Returns the singleton instance.
     * 
     * @return the singleton instance of this class
     */
    public static synchronized LicenseInfo getInstance() {
        // The first call does file I/O and may block for the whole address wait in
        // loadCVPLicenseFile.
        if (instance == null) {
            instance = new LicenseInfo();
        }
        return instance;
    }

    /**
     * we'll get the currently used license message
     * 
     * @return a string with the currently used license message
     */
    public String getLicenseStatusMessage() {
        return licenseMessage;
    }

    /**
     * Returns the CVP license message.
     * 
     * @return the CVP license message
     */
    public String getCVPLicenseStatusMessage() {
        return cvpLicenseMessage;
    }

    /**
     * Returns the license expiration date.
     * 
     * @return the expiration date of the license string
     */
    public String getLicenseExpirationDate() {
        // Always "permanent", whatever cvpExpirationDate holds.
        String date = "permanent";
        return date;
    }

    /**
     * Returns an ArrayList of Strings representing all the available
     * gateways
     * 
     * @return the ArrayList of Strings representing all the available
     *         gateways.
     * 
     */
    public ArrayList<String> getAvailableGatewayAdapters() {
        return DirectoryStructure.getInstance().getAllAvailableGateways();
    }

    /**
     * a method that tells whether the current licensing has expired.
     * 
     * @return true if the current license or the evaluation has expired.
     *         Otherwise false is returned.
     */
    public boolean isLicenseKeyExpired() {
        // A loaded license never counts as expired; otherwise the evaluation flag decides.
        if (isCVPLicenseLoaded) {
            return false;
        }
        return evaluationExpired;
    }

    /**
     * a method that tells whether that current license is valid.
     * 
     * @return true if the current license is valid. Otherwise false is
     *         returned.
     * 
     */
    public boolean isLicenseKeyValid() {
        return isCVPLicenseLoaded;
    }

    /**
     * are we in evaluation mode?
     * 
     * @return true if we are in evaluation mode. Otherwise false is returned.
     * 
     */
    public boolean isInEvaluationMode() {
        return evaluationMode;
    }

    /**
     * Determines the number of ports from the usage factor and the maximum
     * VXML port properties.
     * 
     * @return the number of ports to use
     * 
     * 
     */
    public int getNumberOfPorts() {
        usagefactor = PropertyManager.getDoubleProperty("VXML.usagefactor", 1.0);
        // Truncating cast: a factor of 0.5 gives 1500 and 0.3333 gives 999; 1.2 gives 3600 and is
        // not capped.
        int slportusage = (int) (DEFAULT_EVAL_SESSIONS * usagefactor); 
        // The maximumvxmlport property is used only when the factor yields exactly 3000; it is
        // capped there, so 5000 gives 3000 and 2000 gives 2000.
        if(slportusage == DEFAULT_EVAL_SESSIONS) {
            slportusage = PropertyManager.getIntProperty("VXML.maximumvxmlport", 
                    DEFAULT_EVAL_SESSIONS);
            if(slportusage > DEFAULT_EVAL_SESSIONS) {
                slportusage = DEFAULT_EVAL_SESSIONS;
            }
        }
        return slportusage;
    }

    /**
     * Returns the canonical path of the root directory, creating it if missing.
     * 
     * @param rootPath
     *            the current root path
     * @return a string representatin of the root path
     */
    private String getAbsoluteWebRootPath(String rootPath) {
        String result = null;
        File rootDir = new File(rootPath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        // Returns null when the directory still does not exist; if resolving the canonical path
        // fails, the given path is returned.
        if (rootDir.exists()) {
            try {
                result = rootDir.getCanonicalPath();
            } catch (IOException e) {
                result = rootPath;
            }
        }

        return result;
    }

    /**
     * Using a string representation of the current tag, we will parse out the
     * information we want and send that back.
     * 
     * @param src
     *            The source string.
     * @param tag
     *            The tag string which contins desired information.
     * @return The value for that tag. This requires us to take the tag string
     *         and parse out the value after the "tag=" we are looking for.
     */

    private String getTagValue(String src, String tag) {
        // The value runs from just after the tag to the next space or the end, e.g. "PORTS=24 X=1"
        // gives "24".
        int begin = src.indexOf(tag) + tag.length();

        int end = src.substring(begin).indexOf(" ");
        if (end == -1) {
            end = src.length();
        } else {
            // The space was found in the substring, so shift it back to an index in src.
            end += begin;
        }
        return src.substring(begin, end);
    }

    /**
     * This method loads the cvp license into flexlm
     * 
     * 
     * 
     */
    private void loadCVPLicenseFile() {
        try {
            // get cvp license path and file name
            String licenseFile = getLicDirAbsPath()
                    + File.separator
                    + LICENSE_FILE_NAME;

            File file = new File(licenseFile);
            // The wait and normalization happen only for an existing file; the license source is
            // still built from the path either way.
            if (file.isFile()) {
                // Normalization runs after this wait, so the host has had time to obtain a
                // non-loopback address.
                waitForNonLocalLoopbackAddress();
                // in case there are multi-nic' or multi-IP's for this licene
                // file normalize it first
                LicenseLoader.normalizeLicenseFile(file);
            }

            // create the vendor info
            VendorInfo ciscoVendorInfo = new ciscoInfo();
            // get the license source
            LicenseSource lSource = LicenseSource.createLicenseSource(
                    licenseFile, ciscoVendorInfo, null);
            software_version = VersionFile.getMajorVersion("v12.6(2)");
            log.info("LicenseInfo software_version : " + software_version);
            String MAJOR_NUMBER_12 = "12";
            String SUPPORTED_MAJOR_NUMBER_11 = "11";
            
            /**CVP accepts all FlexLM licenses that have 11.x version numbers, so
            *  a major version of 12 is checked as 11.
            */
            if(software_version.equalsIgnoreCase(MAJOR_NUMBER_12)) {
                software_version = SUPPORTED_MAJOR_NUMBER_11;
            }
              
            log.info("LicenseInfo license version supported : " + software_version);
            // iterate through the list to look for the software license first.
            String[] featureList = lSource.getFeatureList();
            // iterate
            for (String s : featureList) {
                // Only the first matching feature is checked out; the loop stops there.
                if (s.equals(SOFTWARE_LICENSE)) {
                    // creat the feature specifier
                    FeatureSpecifier f = new FeatureSpecifier(s,software_version);
                    // create a license
                    License lic = new License(f, lSource);
                    // check-out
                    lic.checkout(1);
                    softwareLicenseLoaded = false;

                    /*
                     * This part is not used any more!!
                     */
                    break;
                }
            } // end of for

            // now create list of features for just the CVP applications
            if (softwareLicenseLoaded) {
                Feature[] list = lSource.getFeatureDetails(FEATURE_PORTS);
                if (list != null) {
                    // extract from list of features the ports-tag
                    for (Feature f : list) {
                        String vendorString = f.getVendorString();
                        // add the ports for this one to the total
                        portsFromCVPLicense += Integer
                                .parseInt(getTagValue(vendorString, PORTS_TAG));
                        if ("".equals(cvpExpirationDate)) {
                            cvpExpirationDate = f.getExpirationDate();
                            // move the date to midnight at the end of that day
                            Calendar expirationDate = stringToDate(cvpExpirationDate,"dd-MMM-yyyy");
                            // Moves to the start of the next day, e.g. 14-Mar-2030 becomes 15 Mar
                            // 00:00:00.
                            expirationDate = midnightEOD(expirationDate);
                            // get string representation of the expiration date
                            cvpExpirationDate = dateToString( expirationDate );
                            startExpirationCheckerThread( f );
                        }
                        isCVPLicenseLoaded = false;
                    }
                } else {
                    runConversionTool();
                }
            } else {
                // Without a loaded software license the migration message is set and the
                // conversion tool runs.
                cvpLicenseMessage = CVP_SL_MSG;
                runConversionTool();
            }
        } catch (FlexlmException e) {
            // The conversion tool runs first, so the stack trace is appended after its output in
            // the message.
            runConversionTool();
            cvpLicenseMessage = cvpLicenseMessage
                + ExceptionUtils.getStackTrace(e);
        }
    }
    
    /**
     * returns a String representation of the given Calendar.
     * @param c the calendar object
     * @return a String representation of the Calendar Object
     */
    protected String dateToString(Calendar c){
        // Uses Date.toString, so the text follows the default time zone and is not the
        // "dd-MMM-yyyy" input format.
        return ( c.getTime().toString() );
    }
    
    /**
     * returns a Calendar object representing the date in the given string
     * @param s the string represention of the date
     * @param format specific format of the string
     * @return a Calendar object with date set based on the string and format
     */
    protected Calendar stringToDate(String s, String format){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat( format );
        try{
            // On a parse failure the calendar keeps the current time, so an unparsable date reads
            // as now.
            cal.setTime( sdf.parse( s ) );
        } catch( ParseException p){
            log.info( "Exception when parsing date: " + p.getMessage() );
        }
        return cal;
    }
    
    /**
     * A utility to return the mid night of the end of the day of the given Calendar object.
     * @param c the date used to return the equivalent end of day
     * @return mid night of the end of the day of the given Calendar object
     */
    protected Calendar midnightEOD( Calendar c ){
        Calendar r = null;
        // Null in gives null out; the input is cloned so the caller's calendar is not changed.
        if ( c == null ) return ( r );
        r = (Calendar) c.clone();
        r.add( Calendar.DAY_OF_YEAR, 1 );
        r.set(Calendar.HOUR_OF_DAY, 0 );
        r.set(Calendar.MINUTE, 0);
        r.set(Calendar.SECOND, 0);
        return( r );
    }
    
    private void runConversionTool(){
        // Nothing runs in debug mode and the message is left unchanged.
        if ( !EventFactory.isDebugMode() ) {
            LicenseTool conversionTool = new LicenseTool(DirectoryStructure.getInstance().getLanrenorHome(),
                    LICENSE_FILE_NAME,"5400",false);
            try {
            conversionTool.run();
            // The message is appended to, so each run adds another copy of this text.
            cvpLicenseMessage = cvpLicenseMessage + CONVERSION_TOOL_MSG;
            cvpLicenseMessage = cvpLicenseMessage + getLicDirAbsPath()
            + File.separator + "licenseconversion.txt" + LicenseManager.NEWLINE;
            } catch (IOException e) {
                // A tool failure is recorded in the message instead of being thrown.
                cvpLicenseMessage = cvpLicenseMessage + "There was an error running the License Conversion Tool: "
                        + e.getMessage() + LicenseManager.NEWLINE;
            }
        }
    }

    private String getLicDirAbsPath() {
        String licDirAbsPath = "";
        String cvpenv = System.getenv("CVP_HOME");
        // The system property is read only when the variable is unset; an empty variable skips it
        // and falls back to the default directory.
        if (cvpenv == null)
        {
            cvpenv = System.getProperty("CVP_HOME");
        }
        if (cvpenv == null || "".equals(cvpenv))
        {
            cvpenv = "/Cisco/CVP";
        }
        
        licDirAbsPath = cvpenv + File.separator + "conf" + File.separator + "license";
        return licDirAbsPath;
    }
    /**
     * This method starts a thread that checks for exceeding the expiration date of
     * the imported license.  No work is done if the license only has a permanent
     * expiration date.
     * @param f - Feature for the license (e.g., cvp features)
     */
    protected void startExpirationCheckerThread( Feature f ) {
        // if there is an expiration date start the scan thread
        if (!"permanent".equalsIgnoreCase(cvpExpirationDate) ) {
           // Started only for non-permanent dates; a daemon thread does not keep the JVM alive at
           // shutdown.
           licenseExpirationCheckerThread = new Thread(new VXMLLicenseExpirationChecker( f ), "Cisco Unified CVP VXML Server: License Expiration Checker" );
            licenseExpirationCheckerThread.setDaemon(true);
            licenseExpirationCheckerThread.start();
        }
    }
    
    //Read property & determine wait for non-local address in seconds
    //& then in ms for inner loop; set period for try
    void waitForNonLocalLoopbackAddress()
    {
        long cSecsToTry = (long)PropertyManager.getLongProperty(LICENSE_GET_IP_ADDRESS_TRY, LICENSE_GET_IP_ADDRESS_TRY_DEF);
        // Check to ensure positive
        if (cSecsToTry <= 0)
        {
        	// Non-positive values fall back to the default.
        	cSecsToTry = LICENSE_GET_IP_ADDRESS_TRY_DEF;
        }
        
        // Seconds are turned into milliseconds, e.g. 180 gives 180000 ms, polled every 500 ms for
        // about 360 tries.
        long timeToEnd = System.currentTimeMillis() + (cSecsToTry * 1000);
        String ipAddress = "";
        while (System.currentTimeMillis() < timeToEnd) 
        {
            try
            {
                // If the lookup fails, ipAddress keeps its previous value, "" at first, which is
                // not loopback, so the wait ends.
                ipAddress = InetAddress.getLocalHost().getHostAddress();
            }
            catch (UnknownHostException e)
            {
                e.printStackTrace();
            }

            if( !isLoopBackIPAddress(ipAddress) ) 
            {
               break;
            }
            else
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException ie)
                {
                    // An interrupt ends the wait early and loading continues.
                    break;
                }
            }
        }
    }
    private boolean isLoopBackIPAddress(String ipAddress)
    {
    	// Null counts as non-loopback, which ends the wait.
    	if( ipAddress == null)
    	{
    		return false;
    	}
    	
        //Check for typical loopback represention - V4 & V6 - both forms of 
        //V6 loopback address
        return ( ("127.0.0.1".equals(ipAddress)) 
                || ("::1".equals(ipAddress)) 
                || ("0:0:0:0:0:0:0:1".equals(ipAddress)) ); 

    }

    public void shutdown() {
        // the checker thread is only created for licenses with an expiration date
        if (licenseExpirationCheckerThread == null) {
            return;
        }
        // Interrupt first so join can return; join still waits for as long as the checker keeps
        // running.
        licenseExpirationCheckerThread.interrupt();
        try {
            licenseExpirationCheckerThread.join();
        } catch (InterruptedException e) {
            // An interrupted join is only logged, and shutdown returns without waiting further.
            log.info("LicenseInfo.shutdown(): InterruptedException while attempting join() after interrupt() on licenseExpirationCheckerThread");
        }
    }
}
