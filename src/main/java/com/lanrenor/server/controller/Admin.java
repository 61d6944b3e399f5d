/*
 * Runs the server's administration side: `run` serves the socket held by an instance, reads one
 * newline-ended command, passes it to a handler that writes plain-text replies, and ends the reply
 * with byte 255. Static maps shared by every instance hold each deployed application's status
 * (running flag, open-session count, pending release) and the registered HTTP sessions keyed by
 * session ID. Session counting goes through one shared binding listener. `newConnection` and
 * `changeConnection` bind it into an HttpSession. Its bound callback rejects calls while the
 * server or application is suspended and otherwise counts the session. Its unbound callback
 * uncounts the session and can release an application marked for flushing. Suspend and resume
 * states are kept in XML status files, read back by `initializeGlobal` and `initializeApp`, and
 * the session paths look up status entries as if they already exist.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.core.util.Assert;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.licensing.LicenseManager;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.ccbu.infra.security.CCBUSecurity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Admin Class
 *
 * Handles administration commands received over a local socket and tracks
 * the running state and open sessions of each deployed application.
 *
 */

public class Admin implements Runnable {

    // Control data
    private static final Map<String, Admin.ApplicationStatus> mApplications = new ConcurrentHashMap<>(16);
    /**
     * Sessions counted against an application, keyed by HTTP session ID; entries are added in
     * `valueBound` or `restoreConnection` and removed in `valueUnbound`, and the status and
     * old-config counts scan this map.
     */
    private static final Map<String, ControllerData> mSessions = new ConcurrentHashMap<>(16);
    /**
     * One listener instance bound into every accepted HttpSession under `SessionObject.KEY`; it
     * keeps no per-session fields, so sharing it is enough for the container to call back on bind
     * and unbind.
     */
    private static SessionObject mSessionObject = new SessionObject();
    /**
     * True while the whole server is suspended; `newConnection`, `changeConnection` and
     * `valueBound` check it before any per-application state, so it overrides a running
     * application.
     */
    private static boolean globalSuspendInEffect = false;

    /**
     * The two parts wrap an application name to warn that an application marked running still
     * takes no calls while the server itself is suspended.
     */
    private static final String SUSPENDED_SERVER_MSG_PART_1 = "The server itself has been suspended. " + "When the suspension is lifted, application '";
    private static final String SUSPENDED_SERVER_MSG_PART_2 = "' will be active.\r\n";
    /**
     * Prefixes for the `LanrenorException` messages built by the status-file readers and writers;
     * `THE_ROOT_CAUSE_WAS` joins the file path to the underlying exception message.
     */
    private static final String COULD_NOT_OPEN_XML_FILE_ERROR = "There was a problem finding or opening the XML file ";
    private static final String COULD_NOT_PARSE_XML_FILE_ERROR = "There was a problem parsing the XML file ";
    private static final String COULD_NOT_WRITE_TO_XML_FILE_ERROR = "There was a problem writing to the XML file ";
    private static final String THE_ROOT_CAUSE_WAS = ".  The root cause of this error was: ";
    /**
     * `handleError` appends these: the application log hint for every function except "deploy",
     * which gets the global log hint instead.
     */
    private static final String CONSOLE_SEE_APP_LOG_MSG_1 = " Please see the error log for application '";
    private static final String CONSOLE_SEE_APP_LOG_MSG_2 = "' for more details about this error.";
    private static final String CONSOLE_SEE_GLOBAL_LOG_MSG = " Please see the global error log in CVP_HOME\\VXMLServer/logs" +
            " for more details about this error.";
    /**
     * Appended after "has been fully updated", "has been loaded" and similar phrases when
     * initialization reports success with errors, so it starts in lower case and reads as the end
     * of that sentence.
     */
    private static final String APPLICATION_INITIALIZATION_ERROR =
            "however errors were encountered while initializing the application. This could happen " +
                    "if logger(s) encountered errors on initialization which prevented them from being " +
                    "activated. It could also happen if start of application class(es) that were configured not " +
                    "to cancel the deploy/update encountered errors while executing. See the application " +
                    "error log or the global error log for descriptions of the error(s) encountered.";

    /**
     * The result string passed to the event logger; "success_with_error" and "failure" are written
     * as literals elsewhere, and `deployApp` returns `FAILURE` so `cmdDeployAllNewApps` can
     * compare against it.
     */
    private static final String SUCCESS = "success";
    private static final String FAILURE = "Failure";

    /**
     * Column headers for the status tables; padding in `cmdGlobalStatus` and `cmdAppsStatus` is
     * computed from these lengths, so changing a header widens or narrows its column.
     */
    private static final String STATUS_HEADER             = "Status";
    private static final String STATUS_APPLICATION_NAME_HEADER        = "Application Name";
    private static final String STATUS_ACTIVE_CALLERS_HEADER          = "Active Callers";
    private static final String STATUS_SESSIONS_ENDING_HEADER         = "Sessions Ending";
    private static final String STATUS_ON_HOLD_HEADER         = "Callers On Hold";
    /**
     * Five spaces after the widest name column and after the status column; "Status" plus these
     * five equals the 11 characters of "Running    " and "Suspended  ", which keeps rows aligned
     * under the header.
     */
    private static final String STATUS_INITIAL_COLUMN_SPACING         = "     ";
    private static final String STATUS_COLUMN_SPACING                 = "   ";
    /**
     * Both constants hold the platform line separator, while most replies hard-code "\r\n"
     * instead.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final String RETURN = System.getProperty("line.separator");


    /**
     * Command words are matched exactly and case-sensitively against the first space-delimited
     * token in `executeCommand`; the application-scoped ones take an application name as the rest
     * of the line.
     */
    public static final String CMD_APPRESUME         = "appresume";
    public static final String CMD_APPSUSPEND        = "appsuspend";
    public static final String CMD_APPUPDATE         = "appupdate";
    public static final String CMD_APPDEPLOY         = "appdeploy";
    public static final String CMD_APPSTATUS         = "appstatus";
    public static final String CMD_APPDELETE         = "appdelete";

    /**
     * Server-wide commands; they take no parameters, and any text after the command word is
     * ignored.
     */
    public static final String CMD_GLOBALRESTOREALL   = "globalrestoreall";
    public static final String CMD_GLOBALSUSPENDALL   = "globalsuspendall";
    public static final String CMD_GLOBALFLUSHOLDAPPS = "globalflusholdapps";
    public static final String CMD_GLOBALDEPLOY       = "globaldeploy";
    public static final String CMD_GLOBALLIST         = "globallist";
    public static final String CMD_GLOBALSTATUS       = "globalstatus";
    public static final String CMD_GLOBALUPDATE       = "globalupdate";

    public static final String CMD_UPDATECOMMONCLASSES = "updatecommonclasses";
    public static final String CMD_PORTINUSE          = "portsinuse";
    public static final String CMD_USERSESSIONS          = "usersessions";


    /**
     * The admin connection this instance serves in `run`; it is set by the two-argument
     * constructor or by `setSocket`.
     */
    private Socket mSocket = null;

    /**
     * When null, only connections whose remote address equals the socket's local address are
     * accepted; when set, the socket's local address must match this string instead.
     */
    private String licenseIP = null;

    /**
     * Machine-readable status commands: each writes a bare number or a table, preceded by a notice
     * line while the server is suspended.
     */
    public static final String CMD_CONCURRENT_CALLERS_STATUS = "concurrentCallersStatus";
    public static final String CMD_LICENSE_PORTS_STATUS = "licensePortsStatus";
    public static final String CMD_AVAILABLE_PORTS_STATUS = "availablePortsStatus";
    public static final String CMD_APPS_STATUS = "appsStatus";

    public Admin() {
    }

    /**
     * Used for serving one admin connection; the socket and address filter are both needed by
     * `run`.
     */
    public Admin(Socket aSocket, String licenseIP) {
        mSocket = aSocket;
        this.licenseIP = licenseIP;
    }


    /**
     * Returns the live shared map, not a copy, so callers see and can change the same entries the
     * listener maintains.
     */
    public static Map<String, ControllerData> getMsessions() {
        return mSessions;
    }

    /**
     * Gets the number of tracked sessions.
     */
    public static long getMsessionsSize() {
        return mSessions.size();
    }

    /**
     * Reads the global server running status from its status file.
     */

    public static void initializeGlobal() throws LanrenorException {
        // A fresh handler collects parse errors for this one read; `getRunningStatus` resets its
        // file path before parsing.
        LanrenorErrorHandler handler = new LanrenorErrorHandler();

        // Check global server status
        String globalStatusFile = DirectoryStructure.getInstance().getGlobalStatusPath();
        // The global status file stores whether the server runs, so a stored value of false
        // restores the suspended state after a restart.
        boolean globalRunning = getRunningStatus(globalStatusFile, handler);
        if (globalRunning)
            globalSuspendInEffect = false;
        else
            globalSuspendInEffect = true;
    }

    /**
     * Reads an application's running status and registers the application.
     */
    public static void initializeApp(String appName, boolean loggerInitializationErrors) throws LanrenorException {
        // Registers an application at startup from its stored status file; it must run before
        // sessions for the application arrive, because the session paths look up the entry without
        // a null check.
        LanrenorErrorHandler handler = new LanrenorErrorHandler();
        // Check application status
        String statusFile = DirectoryStructure.getInstance().getApplicationStatusPath(appName);
        handler.resetFilePath(statusFile);
        boolean running = getRunningStatus(statusFile, handler);
        // A new status entry starts with zero sessions and not deleted, so re-initializing an
        // already registered name resets its count.
        mApplications.put(appName, new ApplicationStatus(appName, running));
        String adminResult = SUCCESS;
        // Logger initialization problems do not stop registration; they only downgrade the logged
        // result to "success_with_error".
        if (loggerInitializationErrors) {
            adminResult = "success_with_error";
        }
        EventFactory.handleAdmin(
                appName,
                6,
                adminResult);
    }

    /**
     * Splits the line into a command word and its parameter text, applies the license gate to
     * deploy and update commands, then calls the one matching handler; a command that matches
     * nothing produces no output.
     */
    public void executeCommand(OutputStream aOut, String aCommand) throws IOException {
        String cmd;
        String params;

        // Check if command is "command" or "command param_list"
        int index = aCommand.indexOf(' ');
        // Example: "appsuspend Main nocountdown" gives `cmd` "appsuspend" and, from the next step,
        // `params` "Main nocountdown".
        if (index == -1) {
            cmd = aCommand;
        } else {
            cmd = aCommand.substring(0, index);
        }
        // With no space, `index` is -1, so `substring(0)` makes `params` the whole command; the
        // parameterless handlers ignore it.
        params = aCommand.substring(index+1);

        // Only deploy and update operations are gated on the licensing state; suspend, resume,
        // status and delete always proceed.
        if ( (CMD_APPDEPLOY.equals(cmd)) ||
                (CMD_GLOBALDEPLOY.equals(cmd)) ||
                (CMD_APPUPDATE.equals(cmd)) ||
                (CMD_GLOBALUPDATE.equals(cmd)) ){

            try {
                // Properties are reloaded on each gated command, so a change to the provisioning
                // setting takes effect without a restart.
                PropertyManager.reloadProperties();
                String isProvisionAllowed = PropertyManager.getProperty("SL.isProvisionAllowed", "");
                // The stored setting is encrypted and is decrypted with the general secret key
                // before the comparison.
                isProvisionAllowed = CCBUSecurity.decrypt(isProvisionAllowed, CCBUSecurity.SecretKeyAlias.GENERAL_SECRET_KEY);
                // Any decrypted value other than exactly "NORMAL" refuses the operation with an
                // explanation, and the method returns before dispatch.
                if (! isProvisionAllowed.equals("NORMAL")){
                    String printout = "This operation is not allowed because the product instance is in Enforcement " +
                            "mode due to non-compliance.Refer the License Management page of SPOG/OAMP for more details \r\n";
                    aOut.write(printout.getBytes());
                    aOut.flush();
                    return;
                }
            } catch (CCBUSecurity.CCBUSecurityNotSetupException e) {
                // If the security layer is not set up, the error is shown on the console and
                // dispatch continues below.
                handleError(cmd, aOut, e, "License error", null);
            }
        }

        // One handler runs per connection; the application commands receive `params` and the
        // server-wide ones only the stream.
        if (CMD_APPRESUME.equals(cmd)) {
            cmdResumeApp(aOut, params);
        } else if (CMD_APPSUSPEND.equals(cmd)) {
            cmdSuspendApp(aOut, params);
        } else if (CMD_APPUPDATE.equals(cmd)) {
            cmdUpdateApp(aOut, params);
        } else if (CMD_APPDEPLOY.equals(cmd)) {
            cmdDeployApp(aOut, params);
        } else if (CMD_APPSTATUS.equals(cmd)) {
            cmdAppStatus(aOut, params);
        } else if (CMD_APPDELETE.equals(cmd)) {
            cmdReleaseApp(aOut, params);
        } else if (CMD_GLOBALRESTOREALL.equals(cmd)) {
            cmdResumeServer(aOut);
        } else if (CMD_GLOBALSUSPENDALL.equals(cmd)) {
            cmdSuspendServer(aOut);
        } else if (CMD_GLOBALFLUSHOLDAPPS.equals(cmd)) {
            cmdFlushAllOldApps(aOut);
        } else if (CMD_GLOBALDEPLOY.equals(cmd)) {
            cmdDeployAllNewApps(aOut);
        } else if (CMD_GLOBALLIST.equals(cmd)) {
            cmdListAllNewApps(aOut);
        } else if (CMD_GLOBALUPDATE.equals(cmd)) {
            cmdUpdateAllApps(aOut);
        }   else if (CMD_UPDATECOMMONCLASSES.equals(cmd)) {
            cmdUpdateCommonClasses(aOut);
        }
        else if (CMD_PORTINUSE.equals(cmd)) {
            cmdGetPortsInUse(aOut);
        }
        else if (CMD_USERSESSIONS.equals(cmd)) {
            cmdGetUserSessions(aOut);
        }
        else if (CMD_GLOBALSTATUS.equals(cmd)) {
            cmdGlobalStatus(aOut);
        }
        else if (CMD_CONCURRENT_CALLERS_STATUS.equals(cmd)) {
            cmdConcurrentCallersStatus(aOut);
        }
        else if (CMD_LICENSE_PORTS_STATUS.equals(cmd)) {
            cmdLicensePortsStatus(aOut);
        }
        else if(CMD_AVAILABLE_PORTS_STATUS.equals(cmd)) {
            cmdAvailablePortsStatus(aOut);
        }
        else if(CMD_APPS_STATUS.equals(cmd)) {
            cmdAppsStatus(aOut);
        }
    }

    /**
     * Command to update associated application.
     */
    private synchronized void cmdUpdateApp(OutputStream aOut, String aParams) throws IOException {
        // Parse out application name and the countdown flag
        int delimeterIndex = aParams.indexOf(' ');
        // Countdown is on by default; only a second token equal to "nocountdown" (ignoring case)
        // turns it off, and any other second token leaves it on.
        boolean countdown = true;
        String appName = null;

        // Example: "Main" gives appName "Main" with countdown; "Main NoCountdown" gives appName
        // "Main" without countdown.
        if (delimeterIndex == -1) { // no countdown flag
            appName = aParams.trim();
        } else {
            appName = aParams.substring(0, delimeterIndex).trim();
            countdown = !aParams.substring(delimeterIndex+1).trim().equalsIgnoreCase("nocountdown");
        }

        // An unknown name stops the command before any settings conversion or reload is attempted.
        ApplicationStatus status = mApplications.get(appName);
        if (status == null) {
            aOut.write(("Sorry, '" + appName + "' is not a valid application name.\r\n").getBytes());
            return;
        }

        // When settings conversion is enabled, the application's settings file is converted first,
        // and a conversion failure aborts the update without touching the loaded configuration.
        if (SettingsConverter.doConverting){
            try {
                (new SettingsConverter()).processSettingXmlFile(appName);

            } catch (LanrenorException e) {
                handleError(appName,aOut,e,"update",null);
                String errorMessage = "An error was encountered attempting to update the" +
                        " application settings.";
                EventFactory.handleAdminError(
                        appName,
                        2,
                        "failure",
                        errorMessage,
                        e);
                return;
            }
        }

        try {
            // The current configuration is captured before re-initialization so that its instance
            // counter can still report the sessions left on it afterwards.
            LanrenorServerConfiguration oldConfig = LanrenorServerConfiguration.get(appName);
            // Re-initializes the application in place; the returned flag is true when it succeeded
            // but some loggers or start classes reported errors.
            boolean successWithErrors = LanrenorServerConfiguration.initialize(appName, 0);
            InstanceCounter counter = oldConfig.getInstanceCounter();
            // A zero count on the old configuration means no caller still uses it, so the update
            // is complete at once.
            if (counter.getInstanceCount() == 0) {
                if(successWithErrors) {
                    aOut.write(("Application '"
                            + appName
                            + "' has been fully updated "
                            + APPLICATION_INITIALIZATION_ERROR
                            + System.getProperty("line.separator")).getBytes());
                } else {
                    aOut.write(("Application '" + appName + "' has been fully updated.\r\n").getBytes());
                }
            } else {

                String printout = null;
                if (successWithErrors) {
                    printout = "Application '"
                            + appName
                            + "' has been updated for new callers "
                            + APPLICATION_INITIALIZATION_ERROR
                            + System.getProperty("line.separator");
                } else {
                    printout = "Application '" + appName + "' has been updated for new callers. ";
                }
                printout +=
                        "There are still " + counter.getInstanceCount() + " callers visiting the application using the old configuration.\r\n";
                aOut.write(printout.getBytes());

                // With countdown, the connection stays open and reports each drop in the old
                // configuration's count until it reaches zero.
                if (countdown) {
                    aOut.write(("\r\nThis script will not exit until all sessions using the old configuration have ended.\r\n" +
                            "Interrupting this script will not cancel the update, the console will simply stop displaying the countdown.\r\n\r\n").getBytes());
                    // The wait must hold the counter's monitor; each wake-up re-reads the count,
                    // so spurious or repeated notifications just print another progress line.
                    synchronized(counter) {
                        while (counter.getInstanceCount() != 0) {
                            try {
                                // Interrupts are swallowed and the loop continues; the new
                                // configuration is already in place, so leaving the loop early
                                // does not undo the update.
                                counter.wait();
                            }
                            catch (InterruptedException e)
                            {
                            }
                            aOut.write(("- A session using the old configuration of the application '"
                                    + appName
                                    + "' has ended. There are now "
                                    + counter.getInstanceCount()
                                    + " open sessions using the old configuration.\r\n").getBytes());
                            aOut.flush();
                        }
                        aOut.write(("\r\nApplication '"
                                + appName
                                + "' has been fully updated - all sessions are now using the new configuration.\r\n")
                                .getBytes());
                    }
                } else {
                    aOut.write("To check if all callers are using the new configuration, use the 'status' script.\r\n".getBytes());
                }
            }
            // Logging happens only after all console output, so with countdown the success event
            // is recorded once every old session has ended.
            aOut.flush();
            String adminResult = SUCCESS;
            if( successWithErrors ) {
                adminResult = "success_with_error";
            }
            EventFactory.handleAdmin(
                    appName,
                    2,
                    adminResult);
        } catch (Throwable e) {
            // Any failure in reload or output, including `Error`s, is reported on the console and
            // logged both as a failed admin action and as an admin error with the throwable.
            handleError(appName, aOut, e, "update", null);
            EventFactory.handleAdmin(
                    appName,
                    2,
                    "failure");
            EventFactory.handleAdminError(
                    appName,
                    2,
                    "failure",
                    null,
                    e);
        }
    }

    /**
     * Command to release associated application from memory once no
     * sessions are using it.
     */
    private synchronized void cmdReleaseApp(OutputStream aOut, String aParams) throws IOException {
        // Parse out application name and the countdown flag
        int delimeterIndex = aParams.indexOf(' ');
        boolean countdown = true;
        String appName = null;

        if (delimeterIndex == -1) { // no countdown flag
            appName = aParams.trim();
        } else {
            appName = aParams.substring(0, delimeterIndex).trim();
            countdown = !aParams.substring(delimeterIndex+1).trim().equalsIgnoreCase("nocountdown");
        }

        ApplicationStatus status = mApplications.get(appName);
        if (status == null) {
            aOut.write(("Sorry, '" + appName + "' is not a valid application name.\r\n").getBytes());
            return;
        }

        // Marks the application deleted and not running, so new sessions are refused from here on.
        status.delete();
        // With no open sessions the application is released at once; otherwise the last session's
        // `decrCount` performs the release.
        if (status.getCount() == 0) {
            flushApp(appName);
            aOut.write(("Application '" + appName + "' has been fully released from memory. Please delete the applications/" + appName + " folder as soon as possible.\r\n").getBytes());
        } else {
            // Once this flag is set, `ApplicationStatus.decrCount` calls `flushApp` as soon as the
            // count reaches zero.
            status.setReadyToFlush();
            aOut.write(("Application '" + appName + "' has been suspended while the remaining " + status.getCount() + " open sessions finish using the application. Once all remaining sessions end, the application will be released from memory.\r\n").getBytes());
            if (countdown) {
                aOut.write(("\r\nThis script will not exit until all sessions have ended. Interrupting this script will not cancel the release of the application, the console will simply stop displaying the countdown.\r\n\r\n").getBytes());
                // Wakes on every `incrCount` or `decrCount`, because both call `notifyAll` on this
                // same status object.
                synchronized (status) {
                    while (status.getCount() != 0) {
                        try {
                            status.wait();
                        }
                        catch (InterruptedException e)
                        {
                        }
                        aOut.write(("- A session has ended. There are now " + status.getCount() + " open sessions using the application '" + appName + "'.\r\n").getBytes());
                        aOut.flush();
                    }
                }
                // By now the last `decrCount` has already called `flushApp`, which removed the
                // entry, so this message only confirms it.
                aOut.write(("Application '" + appName + "' has been fully released from memory. Please delete the applications/" + appName + " folder as soon as possible.\r\n").getBytes());
            } else {
                aOut.write("To check if all sessions have ended, use the 'status' script.\r\n".getBytes());
            }
        }

        aOut.flush();
    }

    /**
     * Command to suspend an application.  Suspending an application puts it into
     * a mode whereby no new sessions can be created for it.
     */
    private synchronized void cmdSuspendApp(OutputStream aOut, String aParams) throws IOException {
        // Parse out application name and the countdown flag
        int delimeterIndex = aParams.indexOf(' ');
        boolean countdown = true;
        String appName = null;

        if (delimeterIndex == -1) { // no countdown flag
            appName = aParams.trim();
        }
        else
        {
            appName = aParams.substring(0, delimeterIndex).trim();
            countdown = !aParams.substring(delimeterIndex+1).trim().equalsIgnoreCase("nocountdown");
        }
        // Only the application name from the parameter text is looked up here.
        ApplicationStatus status = mApplications.get(appName);
        if (status == null)
        {
            aOut.write(("Sorry, '" + appName + "' is not a valid application name.\r\n").getBytes());
            return;
        }

        // A second suspend writes nothing to the status file and logs no event.
        if (!status.isRunning())
        {
            aOut.write(("Application '" + appName + "' has already been suspended.\r\n").getBytes());
        }
        else
        {
            // The in-memory flag is cleared before the file is written, so callers are refused at
            // once even if persisting fails below.
            status.suspend();
            // Existing sessions are not cut off; only new ones are refused, which is why the
            // remaining count is reported.
            if (status.getCount() == 0)
            {
                aOut.write(("Application '" + appName + "' has been fully suspended.\r\n").getBytes());
            }
            else
            {
                aOut.write(("Application '" + appName + "' has been suspended for new callers. There are still " + status.getCount() + " open sessions using the application and they remain unaffected.\r\n").getBytes());
            }
            try
            {
                // Persists the suspended state so it survives a restart; a failure here leaves the
                // application suspended in memory only.
                setAppRunningStatus(appName, false, new LanrenorErrorHandler());
                EventFactory.handleAdmin(
                        appName,
                        3,
                        SUCCESS);
            }
            catch (LanrenorException e)
            {
                // A persistence failure is reported as success with an error: the suspension has
                // taken effect, but a restart would load the old stored state.
                String errorMsg = "However, an error was encountered " +
                        "that will prevent this application from being loaded if " +
                        "the application server or web application were to be " +
                        "restarted. The error was: "
                        + e.getClass().getName()
                        + ": "
                        + e.getMessage();
                aOut.write((errorMsg + "\r\n").getBytes());

                errorMsg = "An error was encountered while suspending the " +
                        "application. The application was suspended but this application " +
                        "will be unable to load if the application server or web application were to be " +
                        "restarted.";
                EventFactory.handleAdmin(
                        appName,
                        3,
                        "success_with_error");
                EventFactory.handleAdminError(
                        appName,
                        3,
                        "success_with_error",
                        errorMsg,
                        e);
            }

            // The countdown section is skipped entirely when no sessions were open at suspension.
            if (status.getCount() != 0) {
                if (countdown) {
                    aOut.write(("\r\nThis script will not exit until all sessions using the application have ended. " +
                            "Interrupting this script will not cancel the suspension, the console will simply stop " +
                            "displaying the countdown." + RETURN + RETURN).getBytes());

                    // Same wait pattern as for releases: every count change on the status object
                    // wakes this loop, which prints the new count until it reaches zero.
                    synchronized(status) {
                        while (status.getCount() != 0) {
                            try {
                                status.wait();
                            }
                            catch (InterruptedException e)
                            {
                            }
                            aOut.write(("- A session has ended. There are now " + status.getCount() + " open sessions using the application '" + appName + "'.\r\n").getBytes());
                            aOut.flush();
                        }
                    }
                    aOut.write(("\r\nApplication '" + appName + "' has been fully suspended.\r\n").getBytes());
                }
                else
                {
                    aOut.write("To check if all pre-suspension sessions have ended, use the 'status' script.\r\n".getBytes());
                }
            }
        }

        aOut.flush();
    }

    /**
     * Command to resume an application.  Resuming an application puts
     * it back into a state where sessions can be created.
     */
    private synchronized void cmdResumeApp(OutputStream aOut, String appName) throws IOException
    {
        // The whole parameter text is the application name here, with no trimming and no countdown
        // flag.
        ApplicationStatus status = mApplications.get(appName);

        if (status == null) {
            aOut.write(("Sorry, '" + appName + "' is not a valid application name.\r\n").getBytes());
            return;
        }

        // Resuming an application that is already running changes nothing and logs no event.
        if (status.isRunning())
        {
            aOut.write(("The application '" + appName + "' was not suspended.\r\n").getBytes());
        } else {
            // Like suspend, the in-memory state changes first and the file write below only makes
            // it last across restarts.
            status.resume();
            aOut.write(("Application '" +
                    appName +
                    "' has been resumed. " +
                    "All callers will now be let into the application.\r\n").getBytes());
            try {
                // Persists the running state; if this fails, the application runs now but would
                // come back suspended after a restart.
                setAppRunningStatus(appName, true, new LanrenorErrorHandler());
                EventFactory.handleAdmin(
                        appName,
                        4,
                        SUCCESS);
            } catch (LanrenorException e) {
                String errorMsg = "However, an error was encountered that will prevent " +
                        "this application from being loaded if the application server " +
                        "or web application were to be restarted. The error was: " + e.getMessage();
                aOut.write((errorMsg + "\r\n").getBytes());
                errorMsg = "An error was encountered while resuming the application. The " +
                        "application was resumed but this application will be unable to " +
                        "load if the application server or web application were to be restarted.";
                EventFactory.handleAdmin(
                        appName,
                        4,
                        "success_with_error");
                EventFactory.handleAdminError(
                        appName,
                        4,
                        "success_with_error",
                        errorMsg,
                        e);
            }
        }

        // An application set to running still takes no calls while the server is suspended, so the
        // console says so, even when the application was not suspended.
        if (globalSuspendInEffect)
        {
            aOut.write((SUSPENDED_SERVER_MSG_PART_1 + appName + SUSPENDED_SERVER_MSG_PART_2).getBytes());
        }
    }

    /**
     * Command to deploy a new application.
     */
    private synchronized void cmdDeployApp(OutputStream aOut, String appName) throws IOException {
        // An already deployed application is refused; `appupdate` is the way to reload one.
        if (mApplications.get(appName) == null) {
            deployApp(appName, aOut);
        } else {
            aOut.write(("Application '" + appName + "' has already been deployed.\r\n").getBytes());
        }
    }

    /**
     * Deploys a single application and reports the outcome; shared by the
     * single and bulk deploy commands.
     */
    private synchronized String deployApp(String appName, OutputStream aOut) throws IOException {
        // A conversion failure returns `FAILURE` before initialization, so nothing is registered
        // for the application.
        if (SettingsConverter.doConverting){
            try {
                (new SettingsConverter()).processSettingXmlFile(appName);

            } catch (LanrenorException e) {
                handleError(appName,aOut,e,"deploy",null);
                String errorMessage = "There was an error attempting to convert the" +
                        " application's settings to conform to the setting format required" +
                        " by this system. The error was: "
                        + e.getClass().getName()
                        + ": "
                        + e.getMessage();
                EventFactory.handleGlobalAdminError(errorMessage);
                // Returned to `cmdDeployAllNewApps`, which collects the names that failed into its
                // summary.
                return FAILURE;
            }
        }


        String result = SUCCESS;
        boolean successWithErrors = false;

        try {
            // The mode argument differs from the update path; the flag again means success with
            // logger or start-class errors.
            successWithErrors =
                    LanrenorServerConfiguration.initialize(appName, 1);
        } catch (Throwable e) {
            handleError(appName, aOut, e, "deploy", null);
            EventFactory.handleGlobalAdminError(
                    "There was an error attempting to deploy the application. The" +
                            " error was: "
                            + e.getClass().getName()
                            + ": "
                            + e.getMessage());
            // Initialization failure returns before the application is added to `mApplications`,
            // so a later deploy of the same name is allowed.
            return FAILURE;
        }

        // Check application status
        try {
            // A newly deployed application takes its stored running or suspended state, so it may
            // load suspended.
            String statusFile = DirectoryStructure.getInstance().getApplicationStatusPath(appName);
            boolean running = getRunningStatus(statusFile, new LanrenorErrorHandler());
            // The entry is registered only after initialization succeeded; until this put, the
            // session checks would find no status for the name.
            mApplications.put(appName, new ApplicationStatus(appName, running));

            // The reply combines two facts: whether the application starts running or suspended,
            // and whether initialization reported errors.
            if (running) {
                if(successWithErrors) {
                    aOut.write(("Application '"
                            + appName
                            + "' has been loaded and is now running "
                            + APPLICATION_INITIALIZATION_ERROR
                            + RETURN).getBytes());
                } else {
                    aOut.write(("Application '" + appName + "' has been loaded and is now running.\r\n").getBytes());
                }
            } else {
                if(successWithErrors) {
                    aOut.write(("Application '"
                            + appName
                            + "' has been loaded but is currently suspended (Use the 'resumeApp' script to start this application running) "
                            + APPLICATION_INITIALIZATION_ERROR
                            + RETURN).getBytes());
                } else {
                    aOut.write(("Application '" + appName + "' has been loaded but is currently suspended. Use the 'resumeApp' script to start this application running.\r\n").getBytes());
                }
            }
            String adminResult = SUCCESS;
            if( successWithErrors ) {
                adminResult = "success_with_error";
            }
            EventFactory.handleAdmin(
                    appName,
                    1,
                    adminResult);
        } catch (LanrenorException e) {
            // Failing to read the status file still counts as a deploy: the configuration is
            // initialized, but the application is not registered here and the event is logged as
            // success with error.
            String errorMsg = "However, an error was encountered " +
                    "that will prevent this application from being loaded if the" +
                    " application server or web application were to be " +
                    "restarted. The error was: " + e.getMessage();
            aOut.write((errorMsg + "\r\n").getBytes());
            // The returned text starts with "success", so bulk deploy does not count this as a
            // failure.
            result = "success. " + errorMsg;

            errorMsg = "An error was encountered while deploying the " +
                    "application. The application was deployed but this " +
                    "application will be unable to load if the application server " +
                    "or web application were to be restarted.";
            EventFactory.handleAdmin(
                    appName,
                    1,
                    "success_with_error");
            EventFactory.handleAdminError(
                    appName,
                    1,
                    "success_with_error",
                    errorMsg,
                    e);
        }
        aOut.flush();
        return result;
    }

    private void cmdAppStatus(OutputStream aOut, String appName)
            throws IOException {
        // Prints a short report on one application: its state, active and ending sessions,
        // sessions on an old configuration, and callers on hold.
        ApplicationStatus status = mApplications.get(appName);

        if (status == null) {
            aOut.write(("Sorry, '" + appName + "' is not a valid application name.\r\n").getBytes());
            return;
        }

        String insert = null;
        // States are checked in order: running (possibly overridden by a server suspend), then
        // deleted, then suspended; `delete` also clears running, so the deleted check must come
        // before the plain suspended case.
        if (status.isRunning()) {
            if (globalSuspendInEffect) {
                aOut.write((SUSPENDED_SERVER_MSG_PART_1 +
                        appName +
                        SUSPENDED_SERVER_MSG_PART_2).getBytes());
                insert = "server was suspended";
            } else {
                aOut.write(("- Application '" + appName + "' is running.\r\n").getBytes());
            }
        } else if (status.isDeleted()) {
            // `insert` finishes the sentence explaining why callers remain; it stays null only for
            // a running application while the server is not suspended.
            aOut.write(("- Application '" + appName + "' has been scheduled for release.\r\n").getBytes());
            insert = "application was scheduled for release";
        } else {
            aOut.write(("- Application '" + appName + "' has been suspended.\r\n").getBytes());
            insert = "application was suspended";
        }

        // Index 0 is the count of active callers and index 1 the count of sessions waiting to end,
        // both excluding subdialog sessions.
        int[] results = calculateActiveAndEndingSessions(appName);
        int activeCallerCount = results[0];
        int endingSessions = results[1];

        // Zero ending sessions is worded "no" so the sentence reads naturally, for example "active
        // callers and no sessions waiting to end".
        String endingSessionsString = "" + endingSessions;
        if (endingSessions == 0) {
            endingSessionsString = "no";
        }

        // With no active callers a neutral line is printed even while suspended, since no caller
        // is left over from before the change.
        if (activeCallerCount == 0) {
            aOut.write(("- There are no active callers and " + endingSessionsString + " sessions waiting to end for the application '" + appName + "'.\r\n").getBytes());
        } else if (insert != null) {
            aOut.write(("- There are " + activeCallerCount + " active callers and " + endingSessionsString + " sessions waiting to end that are still using the application '" + appName + "' as they were already in the application at the time the " + insert + ".\r\n").getBytes());
        } else {
            aOut.write(("- There are " + activeCallerCount + " active callers and " + endingSessionsString + " sessions waiting to end for the application '" + appName + "'.\r\n").getBytes());
        }

        // These sessions belong to the same totals above, so this is a breakdown, not an extra
        // count.
        int oldConfigCallers = getNumCallersWithOldConfig(appName);
        if (oldConfigCallers > 0)
        {
            aOut.write(("- Of these open sessions, " + oldConfigCallers + " are experiencing the application with an old configuration (i.e. the application was updated after they called in).\r\n").getBytes());
        }

        // Callers on hold are tracked by the license manager, not by `mSessions`, and are printed
        // only when there are some.
        int onHoldCallers = LicenseManager.getInstance().getOnHoldSessions(appName);
        if (onHoldCallers > 0) {
            aOut.write(("- There are " + onHoldCallers + " callers queued to use this application, currently hearing on-hold prompts due to license limits being exceeded.\r\n").getBytes());
        }
    }

    /**
     * Counts the registered sessions of `appName` whose bound configuration is no longer the
     * active one, meaning they started before an update.
     */
    private synchronized int getNumCallersWithOldConfig(String appName)
    {
        int toReturn = 0;
        // The concurrent map's iterator is weakly consistent, so sessions may be added or removed
        // during the scan without an exception; the result is a snapshot.
        Iterator<Map.Entry<String, ControllerData>> itr = mSessions.entrySet().iterator();
        while(itr.hasNext())
        {
            Map.Entry<String, ControllerData> entry = itr.next();
            ControllerData cd = entry.getValue();
            if(cd != null)
            {
                String appForSession = cd.getApplicationName();
                if(appName.equals(appForSession))
                {
                    // The configuration is looked up through the session's own data, so it is the
                    // revision that session runs on, not the current one.
                    if(!(LanrenorServerConfiguration.get(cd).getActive()))
                        toReturn++;
                }
            }
        }
        return toReturn;
    }

    /**
     * Lets other classes in the package read the server-wide suspend flag.
     */
    protected static boolean getGlobalSuspendStatus()
    {
        return globalSuspendInEffect;
    }

    /**
     * Command to update all deployed applications.
     */
    private synchronized void cmdUpdateAllApps(OutputStream aOut) throws IOException
    {
        // Stays null while every application updates cleanly; each failure adds a clause, and the
        // final value goes to the global admin log.
        String result = null;

        // Updates every deployed application in map order; one application's failure is caught
        // inside the loop, so the rest still update.
        Iterator<Map.Entry<String, ApplicationStatus>> itr = mApplications.entrySet().iterator();
        while(itr.hasNext()) {
            Map.Entry<String, ApplicationStatus> entry = itr.next();
            String anApp = entry.getKey();

            try {
                // Conversion runs inside the per-application try, so a conversion failure is
                // reported as that application's update failure.
                if (SettingsConverter.doConverting) {
                    (new SettingsConverter()).processSettingXmlFile(anApp);
                }
                // The old configuration is captured before re-initializing, as in `cmdUpdateApp`,
                // so the sessions still on it can be reported.
                LanrenorServerConfiguration oldConfig = LanrenorServerConfiguration.get(anApp);
                boolean successWithErrors =
                        LanrenorServerConfiguration.initialize(anApp, 0);
                // There is no countdown here: the command reports the remaining old sessions once
                // and moves on.
                int count = oldConfig.getInstanceCounter().getInstanceCount();
                if (count == 0) {
                    if(successWithErrors) {
                        aOut.write(("- Application '"
                                + anApp
                                + "' has been updated for all callers "
                                + APPLICATION_INITIALIZATION_ERROR
                                + RETURN).getBytes());
                    } else {
                        aOut.write(("- Application '" + anApp + "' has been updated for all callers.\r\n").getBytes());
                    }
                } else {
                    if(successWithErrors) {
                        aOut.write(("- Application '"
                                + anApp
                                + "' has been updated for new callers "
                                + APPLICATION_INITIALIZATION_ERROR
                                + " There are still "
                                + oldConfig.getInstanceCounter().getInstanceCount()
                                + " open sessions usng the application with the old configuration.\r\n").getBytes());
                    } else {
                        aOut.write(("- Application '" + anApp +
                                "' has been updated for new callers. There are still "
                                + oldConfig.getInstanceCounter().getInstanceCount()
                                + " open sessions usng the application with the old configuration.\r\n").getBytes());
                    }
                }
                String adminResult = SUCCESS;
                if( successWithErrors ) {
                    adminResult = "success_with_error";
                }
                EventFactory.handleAdmin(
                        anApp,
                        2,
                        adminResult);
            } catch (Throwable e) {
                // The footer tells the operator that the failure of one application did not stop
                // the others.
                handleError(
                        anApp,
                        aOut,
                        e,
                        "update",
                        "All other applications are unaffected.");
                // Example: failures for "A" then "B" give "failure updating 'A', failure updating
                // 'B'".
                if (result == null) {
                    result = "failure updating '" + anApp + "'";
                } else {
                    result += ", failure updating '" + anApp + "'";
                }
                EventFactory.handleAdmin(
                        anApp,
                        2,
                        "failure");
                EventFactory.handleAdminError(
                        anApp,
                        2,
                        "failure",
                        null,
                        e);
            }
        }
        // The global error event is logged only when at least one application failed; the action
        // record below is written either way.
        if (result == null) {
            result = SUCCESS;
            aOut.write("\r\nAll new applications updated successfully.\r\n".getBytes());
        } else {
            EventFactory.handleGlobalAdminError(
                    "There was at least one error encountered while " +
                            "updating all applications. Refer to the global admin log " +
                            "for a list of applications that encountered problems and " +
                            "the individual application's error log for a description " +
                            "of the error encountered.");
        }
        aOut.write(("\r\nTo check if all callers to a particular application are using the new configuration, use the 'status' script in that application's admin folder.\r\n").getBytes());
        aOut.flush();
        EventFactory.handleGlobalAdminAction(
                2,
                result);
    }



    /**
     * Resets the shared flag for the common class loader once, then asks each application's
     * configuration to reload the common classes, reporting success or failure per application.
     */
    private synchronized void cmdUpdateCommonClasses(OutputStream aOut) throws IOException
    {
        // Must happen before the loop, so the applications pick up the common classes afresh
        // instead of reusing what was already loaded.
        LanrenorServerConfiguration.resetCommonClassLoaderFlag();

        String result = null;
        Iterator<Map.Entry<String, ApplicationStatus>> itr = mApplications.entrySet().iterator();
        while(itr.hasNext())
        {
            Map.Entry<String, ApplicationStatus> entry = itr.next();
            String anApp = entry.getKey();
            // The lookup sits outside the try, so a failure there is not caught per application.
            LanrenorServerConfiguration anAppConfig = LanrenorServerConfiguration.get(anApp);
            try
            {
                anAppConfig.updateCommonClasses();
                aOut.write(("- Common classes updated for application '" + anApp + "'.\r\n").getBytes());
                EventFactory.handleAdmin(
                        anApp,
                        7,
                        SUCCESS);
            }
            catch (Throwable e)
            {
                // Unlike `handleError`, this message always shows the exception class and message,
                // with no pointer to a log.
                String exceptionMsg = "Unable to update common classes for application '" + anApp + "'. The error was: ";

                aOut.write(("\r\n*** " + exceptionMsg
                        + e.getClass().getName()
                        + ": "
                        + e.getMessage()
                        + " All other applications are unaffected. ***\r\n").getBytes());
                aOut.flush();
                // Builds the same comma-joined failure summary as `cmdUpdateAllApps`.
                if (result == null)
                {
                    result =  "failure updating common classes for '" + anApp + "'";
                }
                else
                {
                    result += ", failure updating common classes for '" + anApp + "'";
                }
                EventFactory.handleAdmin(
                        anApp,
                        7,
                        "failure");
                EventFactory.handleAdminError(
                        anApp,
                        7,
                        "failure",
                        null,
                        e);
            }
        }
        if (result == null)
        {
            result = SUCCESS;
            aOut.write("\r\nCommon classes updated successfully for all applications.\r\n".getBytes());
        }
        else
        {
            EventFactory.handleGlobalAdminError(
                    "There was at least one error encountered while " +
                            "updating the common classes for each application. Refer to " +
                            "the global admin log for a list of applications that " +
                            "encountered problems and the individual application's " +
                            "error log for a description of the error encountered.");
        }
        EventFactory.handleGlobalAdminAction(
                7,
                result);
    }

    /**
     * Command to release all loaded applications whose folder no longer
     * exists in the application directory.
     */
    private synchronized void cmdFlushAllOldApps(OutputStream aOut) throws IOException
    {
        // Always logged as success: there is no failure path, and per-application outcomes only go
        // to the console.
        String result = SUCCESS;
        // Application names as found in the applications directory now; any loaded application
        // missing from it counts as old.
        TreeSet allAppNamesInDir = DirectoryStructure.getInstance().getAllAppNames();

        // `flushApp` removes entries from `mApplications` during this loop, which the concurrent
        // map's weakly consistent iterator allows without a ConcurrentModificationException.
        Iterator<Map.Entry<String, ApplicationStatus>> itr = mApplications.entrySet().iterator();
        while(itr.hasNext())
        {
            Map.Entry<String, ApplicationStatus> entry = itr.next();
            String appName = entry.getKey();

            // if the application's directory is no longer there
            if ( (! allAppNamesInDir.contains(appName)) ) {
                // The entry is fetched again by key, though `entry.getValue()` refers to the same
                // status object.
                ApplicationStatus status = mApplications.get(appName);
                int currentSessionCount = status.getCount();

                // Applications with open sessions are suspended and marked for flushing, so the
                // last session's `decrCount` releases them; unlike `appdelete`, they are not
                // marked deleted.
                if (currentSessionCount > 0) {
                    status.suspend();
                    status.setReadyToFlush();
                    aOut.write(("- Application '" + appName + "' has been suspended while the remaining " + currentSessionCount + " open sessions finish using the application. Once all remaining sessions end, the application will be released from memory.\r\n").getBytes());
                } else {
                    // With no sessions, the application's configuration is destroyed and its entry
                    // removed at once.
                    flushApp(appName);
                    aOut.write(("- Application '" + appName + "' has been fully released from memory.\r\n").getBytes());
                }

                aOut.flush();
            }
        }

        EventFactory.handleGlobalAdminAction(
                8,
                result);
    }

    /**
     * Releases an application: logs the event, destroys its configuration, then removes its status
     * entry, after which the session paths no longer find it. It is called from the release
     * commands and from `decrCount`.
     */
    private static void flushApp(String appName) {
        EventFactory.handleAdmin(
                appName,
                5,
                SUCCESS);
        // Destroying the configuration before removing the entry means no moment exists where the
        // application is unregistered but its configuration is still loaded.
        LanrenorServerConfiguration.destroy(appName);
        mApplications.remove(appName);
    }

    /**
     * Command to suspend the server so that no new calls are accepted.
     */
    private synchronized void cmdSuspendServer(OutputStream aOut) throws IOException
    {
        // A repeated server suspend is a no-op with no log entry.
        if (globalSuspendInEffect) {
            aOut.write("The server has already been suspended.\r\n".getBytes());
        } else {
            // The flag is set before the file is written, so new calls are refused at once even if
            // persisting fails.
            globalSuspendInEffect = true;
            aOut.write("The server has been suspended. Run 'resumeServer' to return the applications to their individual running or suspended states.\r\n".getBytes());

            String result = SUCCESS;
            // Writes the stored global running state; on failure the server stays suspended now
            // but would start running after a restart.
            try {
                setGlobalRunningStatus(false, new LanrenorErrorHandler());
            } catch (LanrenorException e) {
                String errorMsg  = "However, an error was encountered " +
                        "that will prevent Cisco Unified CVP VXML Server " +
                        "from starting if the application server were to be " +
                        "restarted. The error was: "
                        + e.getClass().getName() + ": " + e.getMessage();
                aOut.write((errorMsg + "\r\n").getBytes());
                // The logged result still starts with "success" and carries the error text, since
                // the suspension itself took effect.
                result = "success. " + errorMsg;

                EventFactory.handleGlobalSystemError (
                        "An error was encountered while suspending Cisco " +
                                "Unified CVP VXML Server. It was suspended successfully but " +
                                "will not start up if the application server or web " +
                                "application were to be restarted. The error was: ",
                        e);
            }

            EventFactory.handleGlobalAdminAction(
                    3,
                    result);
        }
    }

    /**
     * Command to resume the server.
     */
    private synchronized void cmdResumeServer(OutputStream aOut) throws IOException
    {
        // Resuming a server that is not suspended writes nothing and logs no event.
        if (!globalSuspendInEffect)
        {
            aOut.write("The server was not suspended.\r\n".getBytes());
        }
        else
        {
            // Clearing the flag returns each application to its own running or suspended state;
            // nothing else changes, since the per-application flags were never touched.
            globalSuspendInEffect = false;
            aOut.write("The server has been resumed. All applications have been returned to their individual running or suspended states.\r\n".getBytes());

            String result = SUCCESS;
            try {
                // Persists the running state; if this fails, the server runs now but would come
                // back suspended after a restart.
                setGlobalRunningStatus(true, new LanrenorErrorHandler());
            } catch (LanrenorException e) {
                String errorMsg = "However, an error was encountered " +
                        "that will prevent the server from starting when the " +
                        "application server or web application is restarted. The error was: " +
                        e.getClass().getName() + ": " +
                        e.getMessage();
                aOut.write((errorMsg + "\r\n").getBytes());
                result = "success. " + errorMsg;

                EventFactory.handleGlobalSystemError (
                        "An error was encountered while resuming Cisco " +
                                "Unified CVP VXML Server. It was resumed successfully but " +
                                "will not start up if the application server or web " +
                                "application were to be restarted. The error was: ",
                        e);
            }

            EventFactory.handleGlobalAdminAction(
                    4,
                    result);
        }
    }

    /**
     * Command to deploy all applications that are not deployed yet.
     */
    private synchronized void cmdDeployAllNewApps(OutputStream aOut) throws IOException
    {
        // Deploys every directory name not yet registered, counting attempts and collecting the
        // names whose deploy returned `FAILURE`.
        DirectoryStructure ds = DirectoryStructure.getInstance();
        TreeSet allAppNamesInDir = ds.getAllAppNames();
        Iterator appNamesInDirIterator = allAppNamesInDir.iterator();
        String appName = null;
        int newCount = 0;
        ArrayList<String> failedApps = new ArrayList<>();

        while (appNamesInDirIterator.hasNext()) {
            appName = (String) appNamesInDirIterator.next();

            // Names already in `mApplications` are skipped, so this command never reloads an
            // application that is already deployed.
            if (mApplications.get(appName) == null) {
                newCount++;
                // Only the exact `FAILURE` string counts as failed; a status-file problem returns
                // "success. ..." and is treated as deployed.
                if (deployApp(appName, aOut).equals(FAILURE)) {
                    failedApps.add(appName);
                }
            }
        }

        // With nothing new to deploy, the command reports that and logs no action at all.
        if (newCount == 0) {
            aOut.write("\r\nAll applications are already deployed.\r\n".getBytes());
        } else {
            String result = "";
            int size = failedApps.size();
            if (size == 0) {
                result = SUCCESS;
                aOut.write("\r\nAll new applications deployed successfully.\r\n".getBytes());
            } else {
                // Example summaries: one failure "The application 'a' failed to deploy.", two "The
                // applications 'a' and 'b' failed to deploy.".
                if (size == 1) {
                    result += "The application '" + failedApps.get(0) + "' failed to deploy.";
                } else {
                    result +=  "The applications ";
                    int i;
                    if (size == 2) {
                        result +=  "'" + failedApps.get(0) + "' and '" + failedApps.get(1);
                    } else
                    {
                        // For three or more, all but the last get a trailing comma; with a, b, c
                        // this builds "'a', 'b', and 'c" before the closing "' failed to deploy.".
                        for (i = 0; i < size - 1; i++) {
                            result +=  "'" + failedApps.get(i) + "', ";
                        }
                        // `i` now equals size - 1 after the loop, so this adds the last name.
                        result +=  "and '" + failedApps.get(i);
                    }
                    result +=  "' failed to deploy.";
                }
                aOut.write((result + " The remaining applications were deployed successfully." +
                        System.getProperty("line.separator")).getBytes());

                EventFactory.handleGlobalAdminError(
                        "There was at least one error encountered while " +
                                "deploying all new applications. Refer to the global admin " +
                                "and error logs and/or the individual application's error log " +
                                "for a description of the error encountered.");
            }

            EventFactory.handleGlobalAdminAction(
                    1,
                    result);
        }
    }

    /**
     * Command to list all applications that are not deployed yet.
     */
    private synchronized void cmdListAllNewApps(OutputStream aOut) throws IOException
    {
        // Lists directory names not yet deployed, one per line, without deploying them.
        DirectoryStructure ds = DirectoryStructure.getInstance();
        Set allAppNamesInDir = ds.getAllAppNames();
        Iterator appNamesInDirIterator = allAppNamesInDir.iterator();
        String appName = null;
        StringBuffer newApps = new StringBuffer(16);

        while (appNamesInDirIterator.hasNext())
        {
            appName = (String) appNamesInDirIterator.next();

            // Same test as bulk deploy: a name counts as new when it has no entry in
            // `mApplications`.
            if (mApplications.get(appName) == null) {
                newApps.append(appName + LINE_SEPARATOR);
            }
        }

        // An empty buffer means every directory name is already deployed.
        if (newApps.length() == 0) {
            aOut.write((RETURN + LINE_SEPARATOR + "All applications are already deployed."+ RETURN + LINE_SEPARATOR).getBytes());
        } else
        {
            aOut.write(newApps.toString().getBytes());
        }}


    /**
     * Writes a banner, the server-wide port and caller totals from the license manager, then a
     * fixed-width table with one row per deployed application.
     */
    private void cmdGlobalStatus(OutputStream aOut) throws IOException {
        aOut.write(("Copyright (C) 1999 - 2021 Cisco Systems, Inc. All rights reserved.\n\nCisco Unified Customer Voice Portal VXML Server v12.5(1)\nCustomer Voice Portal is a trademark of Cisco Systems, Inc.\r\n\r\n").getBytes());

        // The notice precedes the totals, so an operator sees that no calls are accepted even if
        // applications show as running.
        if (globalSuspendInEffect)
        {
            aOut.write("*** The server has been suspended.\r\n\r\n".getBytes());
        }

        LicenseManager lic = LicenseManager.getInstance();
        // Port usage and concurrent callers both print this same ports-in-use value.
        int totalCallCount = lic.getPortsInUse();
        int licensePorts = lic.getNumberOfPorts();
        int callsOnHold = lic.getOnHoldSessions();



        int dfCalls = lic.getDfPortsInUse();
        aOut.write(("Total Port Usage:         " + totalCallCount + RETURN).getBytes());
        aOut.write(("Total Concurrent Callers: " + totalCallCount + RETURN).getBytes());
        if (callsOnHold > 0)
        {
            aOut.write(("Total Calls On Hold:      " + callsOnHold + RETURN).getBytes());
        }
        aOut.write(("Total CVA Callers:        " + dfCalls + RETURN).getBytes());
        aOut.write(("Max System Ports:         " + licensePorts + RETURN).getBytes());
        // Available ports are the licensed ports minus those in use, with no clamping; for example
        // 100 licensed and 37 in use prints 63.
        aOut.write(("Available Ports:          " + (licensePorts - totalCallCount) + RETURN).getBytes());

        // First pass: find the widest application name, with the header's 16 characters as the
        // minimum, so every name fits in the first column.
        int longestLength = STATUS_APPLICATION_NAME_HEADER.length();
        Iterator<Map.Entry<String, ApplicationStatus>> itr = mApplications.entrySet().iterator();
        while(itr.hasNext())
        {
            Map.Entry<String, ApplicationStatus> entry = itr.next();
            String appName = entry.getKey();
            int nameLength = appName.length();
            if (nameLength > longestLength)
            {
                longestLength = nameLength;
            }
        }

        String padString = "";
        String padString2 = "";
        String padString3 = "";

        // Example: longest name 16 gives 16 - 16 + 5 = 5 spaces after the header; a row named
        // "Main" later gets 16 - 4 + 5 = 17, so both reach the status column at offset 21.
        int nSpaces = longestLength - STATUS_APPLICATION_NAME_HEADER.length() + STATUS_INITIAL_COLUMN_SPACING.length();
        for (int i = 0; i < nSpaces; i++)
        {
            padString += " ";
        }

        String headerString = null;
        // The on-hold column appears only while some call is on hold somewhere, so the header and
        // the rows must make the same choice from `callsOnHold`.
        if (callsOnHold > 0) {
            headerString = STATUS_APPLICATION_NAME_HEADER + padString + STATUS_HEADER + STATUS_INITIAL_COLUMN_SPACING +
                    STATUS_ACTIVE_CALLERS_HEADER + STATUS_COLUMN_SPACING + STATUS_SESSIONS_ENDING_HEADER +
                    STATUS_COLUMN_SPACING + STATUS_ON_HOLD_HEADER;
        }
        else
        {
            headerString = STATUS_APPLICATION_NAME_HEADER + padString + STATUS_HEADER + STATUS_INITIAL_COLUMN_SPACING +
                    STATUS_ACTIVE_CALLERS_HEADER + STATUS_COLUMN_SPACING + STATUS_SESSIONS_ENDING_HEADER;
        }
        // The dashed rule under the header is exactly as long as the header text.
        int headerStringLength = headerString.length();
        String separator = "";
        for (int i = 0; i < headerStringLength; i++)
        {
            separator += "-";
        }
        aOut.write(("\r\n" + headerString + "\r\n").getBytes());
        aOut.write((separator + "\r\n").getBytes());

        itr = mApplications.entrySet().iterator();
        while(itr.hasNext())
        {
            Map.Entry<String, ApplicationStatus> entry = itr.next();
            String appName = entry.getKey();
            padString = "";
            // Pads each name to the same width as the header line computed above.
            nSpaces = longestLength - appName.length() + STATUS_INITIAL_COLUMN_SPACING.length();
            for (int i = 0; i < nSpaces; i++)
            {
                padString += " ";
            }
            ApplicationStatus status = mApplications.get(appName);

            String statusString = null;
            // Both labels are 11 characters, matching "Status" plus the five-space gap, so the
            // active-callers column stays aligned.
            if (status.isRunning())
            {
                statusString = "Running    ";
            }
            else
            {
                statusString = "Suspended  ";
            }

            // Counts are recomputed per row from the shared maps, so rows reflect moments that
            // differ slightly.
            int[] results = calculateActiveAndEndingSessions(appName);
            String activeCount = "" + results[0];
            String sessionsEnding = "" + results[1];
            padString2 = "";
            // Pads the active count so the next column lines up: 14 + 3 - digits, for example 15
            // spaces after "12".
            nSpaces = STATUS_ACTIVE_CALLERS_HEADER.length() + STATUS_COLUMN_SPACING.length() - activeCount.length();
            for (int i = 0; i < nSpaces; i++)
            {
                padString2 += " ";
            }
            if (callsOnHold > 0)
            {
                padString3 = "";
                // Same padding for the sessions-ending column: 15 + 3 - digits before the on-hold
                // count.
                nSpaces = STATUS_SESSIONS_ENDING_HEADER.length() + STATUS_COLUMN_SPACING.length() - sessionsEnding.length();
                for (int i = 0; i < nSpaces; i++)
                {
                    padString3 += " ";
                }
                // The per-application on-hold count comes from the license manager at write time.
                aOut.write((appName + padString + statusString + activeCount + padString2 + sessionsEnding + padString3 + lic.getOnHoldSessions(appName) + "\r\n").getBytes());
            }
            else
            {
                aOut.write((appName + padString + statusString + activeCount + padString2 + sessionsEnding + "\r\n").getBytes());
            }

            aOut.flush();
        }
    }

    /**
     * Derives the two status counts for an application from its session count, the active callers
     * across all revisions, and a scan of `mSessions` for subdialog sessions, which are removed
     * from both figures.
     */
    private int[] calculateActiveAndEndingSessions(String appName)
    {
        ApplicationStatus status = mApplications.get(appName);
        int totalApplicationSessionCount = status.getCount();
        // Active callers summed over every loaded revision of the application, old configurations
        // included.
        int activeCallerCount = LanrenorServerConfiguration.getActiveCallerCountForAllRevisions(appName);
        // Whatever is counted as a session but not as active is treated as ending; for example 10
        // sessions with 8 active leave 2 ending.
        int endingSessions =  totalApplicationSessionCount - activeCallerCount;

        int activeSubdialogCount = 0;
        int totalEndingSubdialogSessionCount = 0;
        // Only sessions registered in `mSessions` for this application are examined; subdialog
        // sessions are split by whether they are already ending.
        Iterator<Map.Entry<String, ControllerData>> itr = mSessions.entrySet().iterator();
        while(itr.hasNext())
        {
            Map.Entry<String, ControllerData> entry = itr.next();
            ControllerData cd = entry.getValue();
            if(cd != null)
            {
                String appForSession = cd.getApplicationName();
                if(appName.equals(appForSession))
                {
                    // Continuing the example: 1 active and 1 ending subdialog session turn 8
                    // active and 2 ending into 7 and 1.
                    if(cd.isAppCalledAsSubdialog())
                    {
                        if(cd.isSessionInEnding())
                            totalEndingSubdialogSessionCount++;
                        else
                            activeSubdialogCount++;
                    }
                }
            }
        }

        // No floor is applied, so the results are the raw differences.
        activeCallerCount = activeCallerCount - activeSubdialogCount;
        endingSessions = endingSessions - totalEndingSubdialogSessionCount;
        return new int[]{activeCallerCount, endingSessions};
    }


    /**
     * Replies with the bare number of ports in use and no line ending, so a script can read it as
     * a value.
     */
    private void cmdGetPortsInUse(OutputStream aOut) throws IOException
    {
        aOut.write(Integer.toString(LicenseManager.getInstance().getPortsInUse()).getBytes());
        aOut.flush();
    }

    /**
     * Replies with the license manager's user-session count as a bare number.
     */
    private void cmdGetUserSessions(OutputStream aOut) throws IOException
    {
        aOut.write(Integer.toString(LicenseManager.getInstance().getUserSessions()).getBytes());
        aOut.flush();
    }

    /**
     * main logic in the thread to handle commands from administrator.
     */
    @Override
    public void run() {
        // Any throwable, including one from a command handler, is logged as a socket error, and
        // the finally block still closes the socket.
        try {
            // The address check runs before reading, so a rejected connection gets only the
            // refusal text and no command is read.
            if (isSocketAccepted()) {
                String command = getCommand(mSocket.getInputStream());

                // Polls with no sleep or timeout until some input bytes are available.
                while (command == null) {// wait until a command has arrived
                    command = getCommand(mSocket.getInputStream());
                }

                // Replies go straight to the socket's output stream; each handler flushes as
                // needed.
                executeCommand(mSocket.getOutputStream(), command);
                // Byte 255 is written after every command's output as an end-of-reply marker for
                // the client.
                mSocket.getOutputStream().write(255);
            }
            else
            {
                mSocket.getOutputStream().write("Connection cannot be established from remote host\n".getBytes());
            }
            // Closed here on success; the finally block closes it again, and any IOException from
            // that is ignored.
            mSocket.close();
        } catch (Throwable t) {
            EventFactory.handleGlobalSystemError(
                    "There was an error encountered having to do with the socket connection " +
                            "required to perform administration functionality. The " +
                            "error was: ",
                    t);
        } finally {
            // Guarantees the socket is closed when a handler or write throws, and ignores close
            // failures.
            try { mSocket.close(); } catch (IOException e) {}
        }
    }



    /**
     * Validates whether the socket creation request comes from local or remote host
     *
     */
    private boolean isSocketAccepted() {



        // Two modes: with no configured address, only a connection whose remote address equals its
        // local one is allowed; otherwise the local address must equal the configured one.
        if(licenseIP == null) {

            if (mSocket.getInetAddress().equals(mSocket.getLocalAddress())) {
                return true;
            }
            else {
                return false;
            }
        }
        else {

            // The local address's text form must equal `licenseIP` exactly; the remote peer's
            // address is not checked in this mode.
            if (( licenseIP.compareTo(mSocket.getLocalAddress().getHostAddress()) ) == 0) {
                return true;
            }
            else {
                return false;
            }
        }

    }

    /**
     * Reads only the bytes available now, stops at the first newline or end of stream, and drops
     * carriage returns; it returns null when nothing is waiting, so `run` keeps polling.
     */
    private String getCommand(InputStream aIn) throws IOException {
        String command = "";

        // `available` lets the read return at once instead of blocking; if the line has not fully
        // arrived, whatever is buffered is returned as the command.
        if (aIn.available() > 0) {
            while (aIn.available() > 0) {
                int b = aIn.read();

                // Example: the bytes "appstatus Main\r\n" yield "appstatus Main"; an empty line
                // yields "", which matches no command.
                if ( (b == -1) || (b == '\n') ) {
                    return command;
                }

                // ignore carriage returns
                if (b != '\r') {
                    // Each byte is cast to a char, so multi-byte characters are not decoded as a
                    // unit.
                    command += (char) b;
                }
            }
            // Reached when the buffered bytes ran out before a newline.
            return command;
        } else {
            // Null, unlike the empty string, tells `run` that no input has arrived yet.
            return null;
        }
    }


    /**
     * Admits a new call only while both the server and the call's application are running; binding
     * the shared listener then fires `valueBound`, which registers and counts the session.
     */
    public static boolean newConnection (HttpSession aSession) {
        ControllerData contData = ControllerData.get(aSession);
        Assert.assertTrue("ControllerData must be set in session", contData != null);

        // Refusing here returns false without binding, so a refused session is never counted.
        if (globalSuspendInEffect)
        {
            return false;
        }
        else if (!mApplications.get(contData.getApplicationName()).isRunning())
        {
            return false;
        }
        else
        {
            // The container calls `valueBound` on this object as part of `setAttribute`, and that
            // callback does the counting.
            aSession.setAttribute(SessionObject.KEY, mSessionObject);
            return true;
        }
    }

    /**
     * Registers a session directly, counting it against its application and recording it in
     * `mSessions` without the suspend checks of `valueBound`; the application must already have a
     * status entry.
     */
    public static void restoreConnection(ControllerData contData)
    {
        String appName = contData.getApplicationName();
        String sessionID = contData.getHttpSessionId();

        // `incrCount` also wakes any countdown waiting on this status.
        mApplications.get(appName).incrCount();
        mSessions.put(sessionID, contData);
    }

    /**
     * Moves an existing session onto the application named in its ControllerData, under the same
     * suspend checks as `newConnection`.
     */
    public static boolean changeConnection (HttpSession aSession)
    {
        ControllerData contData = ControllerData.get(aSession);
        Assert.assertTrue("ControllerData must be set in session", contData != null);

        if (globalSuspendInEffect)
        {
            return false;
        }
        else if (!mApplications.get(contData.getApplicationName()).isRunning())
        {
            return false;
        }
        else
        {
            // Removing the attribute first fires `valueUnbound`, which uncounts the session and
            // drops it from `mSessions`; the `setAttribute` that follows fires `valueBound`, which
            // counts it again under its current application.
            aSession.removeAttribute(SessionObject.KEY);
            aSession.setAttribute(SessionObject.KEY, mSessionObject);
            return true;
        }
    }

    /**
     * Get the running status for the application or server.
     */
    private static boolean getRunningStatus(String statusFile, LanrenorErrorHandler handler) throws LanrenorException {
        // Reads `/status/@is_running` from the given status file; a parse problem, whether thrown
        // or reported through the handler, becomes a `LanrenorException` naming the file.
        boolean running = false;
        // Points the handler at this file so that any error text it collects names the right path.
        handler.resetFilePath(statusFile);

        Document doc = null;
        try {
            // The handler gathers parser errors instead of throwing, so it must be checked right
            // after parsing.
            doc = XmlAccessUtil.getDocument(new File(statusFile), handler);
            if (handler.foundError()) {
                throw new LanrenorException(handler.getErrorMsg());
            }
            XPath xpath =  XPathFactory.newInstance().newXPath();
            // `Boolean.valueOf` is true only for "true" in any case; any other value, or a missing
            // attribute, reads as not running.
            running = Boolean.valueOf(xpath.evaluate("/status/@is_running", doc)).booleanValue();
            return running;
        } catch (IOException io)  {
            // Every failure is wrapped with the file path and the root-cause message; the
            // parse-type errors share the "parsing" wording.
            throw new LanrenorException(COULD_NOT_OPEN_XML_FILE_ERROR
                    + statusFile
                    + THE_ROOT_CAUSE_WAS
                    + io.getMessage(), io);
        } catch (SAXException e)  {
            throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR
                    + statusFile
                    + THE_ROOT_CAUSE_WAS
                    + e.getMessage(), e);
        } catch (ParserConfigurationException e)  {
            throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR
                    + statusFile
                    + THE_ROOT_CAUSE_WAS
                    + e.getMessage(), e);
        } catch (XPathExpressionException e)  {
            throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR
                    + statusFile
                    + THE_ROOT_CAUSE_WAS
                    + e.getMessage(), e);
        }
    }

    /**
     * Set the running status for the application.
     */
    private static void setAppRunningStatus(String appName, boolean running, LanrenorErrorHandler handler) throws LanrenorException {
        // Rewrites an application's status file in place: parse it, set the `is_running`
        // attribute, and write the whole document back using the status DTD path.
        DirectoryStructure ds = DirectoryStructure.getInstance();
        String statusFile = ds.getApplicationStatusPath(appName);
        String dtdPath = ds.getApplicationStatusDtdPath();


        // The error handler's file path must be set before parsing so that validation messages
        // name this file.
        handler.resetFilePath(statusFile);
        Document doc = null;

        Node runningNode = null;
        try  {
            doc = XmlAccessUtil.getDocument(new File(statusFile), handler);
            if (handler.foundError()) {
                throw new LanrenorException(handler.getErrorMsg());
            }
            XPath xpath =  XPathFactory.newInstance().newXPath();
            // Selects the attribute node itself, not its string value, so that it can be changed
            // in the parsed document.
            runningNode = (Node) xpath.evaluate("/status/@is_running", doc, XPathConstants.NODE);
        } catch (IOException io)  {
            throw new LanrenorException(COULD_NOT_OPEN_XML_FILE_ERROR
                    + statusFile
                    + THE_ROOT_CAUSE_WAS
                    + io.getMessage(), io);
        } catch (SAXException e)  {
            throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR
                    + statusFile
                    + THE_ROOT_CAUSE_WAS
                    + e.getMessage(), e);
        } catch (ParserConfigurationException e)  {
            throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR
                    + statusFile
                    + THE_ROOT_CAUSE_WAS
                    + e.getMessage(), e);
        } catch (XPathExpressionException e)  {
            throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR
                    + statusFile
                    + THE_ROOT_CAUSE_WAS
                    + e.getMessage(), e);
        }

        // Stores "true" or "false", the same strings `getRunningStatus` parses back.
        runningNode.setNodeValue(String.valueOf(running));
        try  {
            // The FileWriter truncates the file before writing, and any failure during output is
            // wrapped as a write error naming the file.
            XmlAccessUtil.outputXml(doc, dtdPath, new FileWriter(statusFile, false));
        } catch (Exception e) {
            throw new LanrenorException(COULD_NOT_WRITE_TO_XML_FILE_ERROR
                    + statusFile
                    + THE_ROOT_CAUSE_WAS
                    + e.getMessage(), e);
        }
    }

    /**
     * Set the running status for the server.
     */
    private static void setGlobalRunningStatus(boolean running, LanrenorErrorHandler handler) throws LanrenorException {
        // Same read-modify-write as `setAppRunningStatus`, but on the global status file and its
        // DTD.
        DirectoryStructure ds = DirectoryStructure.getInstance();
        String statusFile = ds.getGlobalStatusPath();
        String dtdPath = ds.getGlobalStatusDtdPath();

        handler.resetFilePath(statusFile);
        Document doc = null;

        Node runningNode = null;
        try  {
            doc = XmlAccessUtil.getDocument(new File(statusFile), handler);
            if (handler.foundError()) {
                throw new LanrenorException(handler.getErrorMsg());
            }
            XPath xpath =  XPathFactory.newInstance().newXPath();
            runningNode = (Node) xpath.evaluate("/status/@is_running", doc, XPathConstants.NODE);
        } catch (IOException io)  {
            throw new LanrenorException(COULD_NOT_OPEN_XML_FILE_ERROR
                    + statusFile
                    + THE_ROOT_CAUSE_WAS
                    + io.getMessage(), io);
        } catch (SAXException e)  {
            throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR
                    + statusFile
                    + THE_ROOT_CAUSE_WAS
                    + e.getMessage(), e);
        } catch (ParserConfigurationException e)  {
            throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR
                    + statusFile
                    + THE_ROOT_CAUSE_WAS
                    + e.getMessage(), e);
        } catch (XPathExpressionException e)  {
            throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR
                    + statusFile
                    + THE_ROOT_CAUSE_WAS
                    + e.getMessage(), e);
        }

        // After this write, `initializeGlobal` restores the server-wide suspend flag from this
        // value on the next start.
        runningNode.setNodeValue(String.valueOf(running));
        try  {
            XmlAccessUtil.outputXml(doc, dtdPath, new FileWriter(statusFile, false));
        } catch (Exception e)  {
            throw new LanrenorException(COULD_NOT_WRITE_TO_XML_FILE_ERROR
                    + statusFile
                    + THE_ROOT_CAUSE_WAS
                    + e.getMessage(), e);
        }
    }

    /**
     * Boilerplate error handling code.  This code handles any exception
     * or error that arises and writes it to the appropriate output.
     *
     * function should be a predicate representing the related action; examples are 'deploy' or 'update'
     */
    private void handleError(String appName, OutputStream aOut, Throwable exception, String function, String footer) throws IOException {
        // Example: function "update" on "Main" starts "Unable to update the application 'Main'.
        // The error was: ".
        String displayMessage = "Unable to " + function + " the application '" + appName + "'. The error was: ";
        // The type of the exception determines how it is handled.

        String exceptionClassName = exception.getClass().getName();

        // Only an exact `LanrenorException` class match shows the bare message; subclasses fall
        // through and are shown with their class name.
        if (exceptionClassName.equals(LanrenorException.class.getName())) {
            // For LanrenorExceptions, just print out the info in the exception itself.
            displayMessage += exception.getMessage();
        } else {
            // For other exceptions, print out the class name and message
            displayMessage += exceptionClassName;

            String errorMessage = exception.getMessage();
            if (errorMessage != null) {
                displayMessage += ": " + errorMessage;
            }
            displayMessage += ". ";
        }

        // Deploy failures point to the global log, since a failed deploy may leave no application
        // log; every other function points to the application's own log.
        if ("deploy".equals(function)) {
            displayMessage += CONSOLE_SEE_GLOBAL_LOG_MSG;
        } else {
            displayMessage += CONSOLE_SEE_APP_LOG_MSG_1 + appName + CONSOLE_SEE_APP_LOG_MSG_2;
        }

        // The optional footer is appended right after the log pointer.
        if (footer != null) {
            displayMessage += footer;
        }

        // The asterisk framing and blank lines make the error stand out among the other
        // per-application lines.
        aOut.write(("\r\n*** " + displayMessage + " ***\r\n\r\n").getBytes());
        aOut.flush();
    }

    /**
     * A session object to track closings in the mSessions array.
     */
    static class SessionObject implements HttpSessionBindingListener, Serializable
    {
        /**
         * Fixed so that serialized sessions holding this listener stay readable after class
         * changes.
         */
        private static final long serialVersionUID = 7153379947029025275L;
        /**
         * Attribute name under which the listener is bound; both callbacks ignore events for any
         * other name.
         */
        public static final String KEY = "ADMIN_SESSION_OBJECT";

        /**
         * Runs when the listener leaves a session: it marks the session's data as ending,
         * decrements its application's count (which may release an application marked for
         * flushing), and drops the session from `mSessions`.
         */
        public void valueUnbound(HttpSessionBindingEvent aEvent)
        {
            // The name filter keeps unrelated attribute changes on the same session from affecting
            // the counts.
            if (KEY.equals(aEvent.getName()))
            {
                // The session ID is the key that `valueBound` or `restoreConnection` used when
                // registering the session.
                String sessionID = aEvent.getSession().getId();
                ControllerData data = mSessions.get(sessionID);
                // Flagged before the count drops, so status scans treat this session as ending,
                // not active.
                data.setSessioninEnding(true);
                String appName = data.getApplicationName();
                ApplicationStatus status = mApplications.get(appName);

                // `decrCount` wakes countdown waiters and may call `flushApp` if this was the last
                // session of an application marked for release.
                status.decrCount();
                mSessions.remove(sessionID);
                SvcMgrUtil.getSvcMgr().trace("LOW_LEVEL", "Admin:SessionObject:valueUnbound, EventName = " + aEvent.getName() +
                        ", callGuid = " + data.getCallGuid() + " , size=" + mSessions.size(), new Object[]{""});
            }
        }

        /**
         * Runs when the listener is bound into a session: it rejects the bind while the server or
         * the application is suspended, and otherwise registers and counts every session that is
         * not a subdialog.
         */
        public void valueBound(HttpSessionBindingEvent aEvent)
        {
            if (KEY.equals(aEvent.getName()))
            {
                HttpSession session = aEvent.getSession();
                String sessionID = session.getId();
                ControllerData data = ControllerData.get(session);

                // Throwing from the callback is how suspension refuses a call at bind time; the
                // exception reaches whoever set the attribute.
                if (globalSuspendInEffect)
                    throw new AdminException("The server has been suspended.  New calls are not accepted.");

                if (data != null) {
                    String appName = data.getApplicationName();
                    ApplicationStatus status = mApplications.get(appName);

                    // Checked after the server-wide flag, so with both suspended the server
                    // message is the one raised.
                    if (!status.isRunning())
                    {
                        throw new AdminException("The application '" + appName + "' has been suspended.  New calls are not accepted.");
                    }

                    // Subdialog sessions are not registered or counted, so they do not add to the
                    // application's open-session total.
                    if(data.isAppCalledAsSubdialog() == false) {
                        mSessions.put(sessionID, data);
                        status.incrCount();
                    }
                    else {
                        SvcMgrUtil.getSvcMgr().trace("LOW_LEVEL", "Admin:SessionObject:valueUnbound, Rejecting EventName = " + aEvent.getName() +
                                ",callGuid = " + data.getCallGuid() + ", as session is a SUBDIALOG, size=" + mSessions.size(), new Object[]{""});
                    }
                } // no ControllerData in the session, ignore

            }
            // Traced for every bound name, with the session ID masked.
            SvcMgrUtil.getSvcMgr().trace("LOW_LEVEL", "Admin:SessionObject:valuebound, EventName = " + aEvent.getName() + ", sessionid=*****"
                    +", size="+mSessions.size(), new Object[]{""});
        }
    }

    /**
     * A holder class for the state of applications.
     */
    static class ApplicationStatus {
        /**
         * Cleared by `suspend` and `delete`, set by `resume`; the session callbacks refuse new
         * calls while it is false.
         */
        private boolean mRunning;
        /**
         * Set only by `delete`, so the status report can tell "scheduled for release" apart from a
         * plain suspension.
         */
        private boolean mDeleted;
        /**
         * Open sessions counted against the application; the count methods are synchronized on
         * this object, and the countdown loops wait on it.
         */
        private int mCount;
        /**
         * Once set, the decrement that reaches zero releases the application through `flushApp`.
         */
        private boolean mReadyToFlush;
        private String mName;

        public ApplicationStatus(String name, boolean running) {
            mName = name;
            mRunning = running;
            mDeleted = false;
            mCount = 0;
            mReadyToFlush = false;
        }

        public void suspend() {
            mRunning = false;
        }

        public void resume() {
            mRunning = true;
        }

        /**
         * Deletion implies suspension, so `isRunning` returns false for a deleted application.
         */
        public void delete() {
            mRunning = false;
            mDeleted = true;
        }

        public boolean isRunning() {
            return mRunning;
        }

        public boolean isDeleted() {
            return mDeleted;
        }

        /**
         * `notifyAll` wakes any countdown loop waiting on this status so it can print the new
         * count.
         */
        public synchronized void incrCount() {
            mCount++;
            notifyAll();
        }

        /**
         * Decrements, wakes waiters, and then releases the application if this was the last
         * session and a release is pending; for example a count of 1 with the flag set reaches 0
         * and calls `flushApp`.
         */
        public synchronized void decrCount() {
            mCount--;
            notifyAll();
            // The release happens while this object's monitor is still held; waiters wake only
            // after this method returns.
            if (mCount == 0 && mReadyToFlush) {
                flushApp(mName);
            }
        }

        /**
         * Synchronized so the countdown loops and the status reports read the value last written
         * by the counting methods.
         */
        public synchronized int getCount() {
            return mCount;
        }

        /**
         * Only arms the release; the release itself happens on the next decrement that reaches
         * zero.
         */
        public void setReadyToFlush() {
            mReadyToFlush = true;
        }
    }

    /**
     * A generic runtime exception
     */
    static class AdminException extends RuntimeException
    {
        private static final long serialVersionUID = -498454896159129909L;

        /**
         * Unchecked, so `valueBound` can throw it through the listener interface, which declares
         * no exceptions.
         */
        public AdminException(String aMsg)
        {
            super(aMsg);
        }
    }

    /**
     * Lets a reused instance serve another connection; it must be set before `run`.
     */
    public void setSocket(Socket socket) {
        mSocket = socket;
    }

    /**
     * Sets the address filter used by `isSocketAccepted`; null means only same-host connections
     * are allowed.
     */
    public void setLocalHost(String ip) {
        licenseIP = ip;
    }

    /**
     * Command to get current concurrent callers count
     */
    private void cmdConcurrentCallersStatus(OutputStream aOut) throws IOException {
        // The suspend notice comes before the number, so a script reading the reply sees text
        // first while the server is suspended.
        if (globalSuspendInEffect) {
            aOut.write("*** The server has been suspended.\r\n\r\n".getBytes());
        }

        LicenseManager lic = LicenseManager.getInstance();
        int totalCallCount = lic.getPortsInUse();
        // Replies with the bare count and no line ending, the same value the global status shows
        // as concurrent callers.
        aOut.write((totalCallCount + "").getBytes());
        aOut.flush();
    }

    /**
     * Command to get license ports count
     */
    private void cmdLicensePortsStatus(OutputStream aOut) throws IOException {
        // Same suspend notice before the value as the other numeric status commands.
        if (globalSuspendInEffect) {
            aOut.write("*** The server has been suspended.\r\n\r\n".getBytes());
        }

        LicenseManager lic = LicenseManager.getInstance();
        int licensePorts = lic.getNumberOfPorts();
        aOut.write((licensePorts + "").getBytes());
        aOut.flush();
    }

    /**
     * Command to get available port count
     */
    private void cmdAvailablePortsStatus(OutputStream aOut) throws IOException {
        // The available count is computed the same way as in `cmdGlobalStatus`: licensed ports
        // minus ports in use.
        if (globalSuspendInEffect) {
            aOut.write("*** The server has been suspended.\r\n\r\n".getBytes());
        }

        LicenseManager lic = LicenseManager.getInstance();
        int totalCallCount = lic.getPortsInUse();
        int licensePorts = lic.getNumberOfPorts();
        // Example: 50 licensed and 52 in use would print -2, since nothing clamps the result.
        aOut.write(((licensePorts - totalCallCount) + "").getBytes());
        aOut.flush();
    }

    /**
     * Prints the same per-application table as `cmdGlobalStatus`, without the banner or the port
     * totals, after the suspend notice when the server is suspended.
     */
    private void cmdAppsStatus(OutputStream aOut) throws IOException {
        if (globalSuspendInEffect) {
            aOut.write("*** The server has been suspended.\r\n\r\n".getBytes());
        }

        LicenseManager lic = LicenseManager.getInstance();
        // Decides, as in the global status, whether the on-hold column is shown for every row.
        int callsOnHold = lic.getOnHoldSessions();

        // First pass sizes the name column to the longest application name, with the header's
        // length as the minimum.
        int longestLength = STATUS_APPLICATION_NAME_HEADER.length();
        Iterator<Map.Entry<String, ApplicationStatus>> itr = mApplications.entrySet().iterator();
        while(itr.hasNext())
        {
            Map.Entry<String, ApplicationStatus> entry = itr.next();
            String appName = entry.getKey();
            int nameLength = appName.length();
            if (nameLength > longestLength)
            {
                longestLength = nameLength;
            }
        }

        String padString = "";
        String padString2 = "";
        String padString3 = "";

        int nSpaces = longestLength - STATUS_APPLICATION_NAME_HEADER.length() + STATUS_INITIAL_COLUMN_SPACING.length();
        for (int i = 0; i < nSpaces; i++)
        {
            padString += " ";
        }

        String headerString = null;
        // Header and rows must agree on showing the on-hold column, so both test the same
        // `callsOnHold` read once above.
        if (callsOnHold > 0) {
            headerString = STATUS_APPLICATION_NAME_HEADER + padString + STATUS_HEADER + STATUS_INITIAL_COLUMN_SPACING +
                    STATUS_ACTIVE_CALLERS_HEADER + STATUS_COLUMN_SPACING + STATUS_SESSIONS_ENDING_HEADER +
                    STATUS_COLUMN_SPACING + STATUS_ON_HOLD_HEADER;
        }
        else
        {
            headerString = STATUS_APPLICATION_NAME_HEADER + padString + STATUS_HEADER + STATUS_INITIAL_COLUMN_SPACING +
                    STATUS_ACTIVE_CALLERS_HEADER + STATUS_COLUMN_SPACING + STATUS_SESSIONS_ENDING_HEADER;
        }
        int headerStringLength = headerString.length();
        String separator = "";
        for (int i = 0; i < headerStringLength; i++)
        {
            separator += "-";
        }
        aOut.write(("\r\n" + headerString + "\r\n").getBytes());
        aOut.write((separator + "\r\n").getBytes());

        itr = mApplications.entrySet().iterator();
        while(itr.hasNext())
        {
            Map.Entry<String, ApplicationStatus> entry = itr.next();
            String appName = entry.getKey();
            padString = "";
            nSpaces = longestLength - appName.length() + STATUS_INITIAL_COLUMN_SPACING.length();
            for (int i = 0; i < nSpaces; i++)
            {
                padString += " ";
            }
            ApplicationStatus status = mApplications.get(appName);

            String statusString = null;
            if (status.isRunning())
            {
                statusString = "Running    ";
            }
            else
            {
                statusString = "Suspended  ";
            }

            // Counts exclude subdialog sessions, as computed by
            // `calculateActiveAndEndingSessions`.
            int[] results = calculateActiveAndEndingSessions(appName);
            String activeCount = "" + results[0];
            String sessionsEnding = "" + results[1];
            padString2 = "";
            nSpaces = STATUS_ACTIVE_CALLERS_HEADER.length() + STATUS_COLUMN_SPACING.length() - activeCount.length();
            for (int i = 0; i < nSpaces; i++)
            {
                padString2 += " ";
            }
            // The padding gives the sessions-ending column the width of its header plus three
            // spaces before the on-hold count.
            if (callsOnHold > 0)
            {
                padString3 = "";
                nSpaces = STATUS_SESSIONS_ENDING_HEADER.length() + STATUS_COLUMN_SPACING.length() - sessionsEnding.length();
                for (int i = 0; i < nSpaces; i++)
                {
                    padString3 += " ";
                }
                aOut.write((appName + padString + statusString + activeCount + padString2 + sessionsEnding + padString3 + lic.getOnHoldSessions(appName) + "\r\n").getBytes());
            }
            else
            {
                aOut.write((appName + padString + statusString + activeCount + padString2 + sessionsEnding + "\r\n").getBytes());
            }

            // Flushed after each row, so a client sees rows as they are produced.
            aOut.flush();
        }
    }
}
