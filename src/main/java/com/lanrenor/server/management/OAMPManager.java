/*
 * Exposes the server's management beans over JMX on the platform MBean server, tying their
 * lifetime to the servlet context and to application admin events. At context start it initialises
 * Config, registers each global bean from MBeanLoader under a fixed name, then builds a Settings,
 * Command and Data bean for each known application. Because it observes the global and application
 * admin managers, an application load re-runs the per-application registration and an unload
 * removes that application's beans. At context end it unregisters its own domain plus a second
 * library domain, then shuts down ThreadManager.
 */
package com.lanrenor.server.management;

import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.logger.LoggerManager;
import com.lanrenor.server.management.application.AbstractApplicationCommand;
import com.lanrenor.server.management.application.AbstractApplicationConfig;
import com.lanrenor.server.management.application.AbstractApplicationData;
import com.lanrenor.server.management.application.ApplicationCommandObject;
import com.lanrenor.server.management.application.ApplicationConfigObject;
import com.lanrenor.server.management.application.ApplicationDataObject;
import com.lanrenor.server.management.callservices.AbstractCallServicesInfo;
import com.lanrenor.server.management.callservices.CallServicesInfoObject;
import com.lanrenor.server.management.common.Config;
import com.lanrenor.server.management.event.ManagementApplicationAdminEvent;
import com.lanrenor.server.management.global.AbstractGlobalCommand;
import com.lanrenor.server.management.global.AbstractGlobalConfig;
import com.lanrenor.server.management.global.AbstractGlobalData;
import com.lanrenor.server.management.global.AbstractMetricsObserver;
import com.lanrenor.server.management.global.GlobalCommandObject;
import com.lanrenor.server.management.global.GlobalConfigObject;
import com.lanrenor.server.management.global.GlobalDataObject;
import com.cisco.ccbu.infra.jmx.AbstractDynamicMBean;
import com.cisco.ccbu.infra.threads.ThreadManager;

import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * The OAMPManager is an interface that provides one common
 * Class for the management portion of the API. It is
 * the central API that provides all external JMX
 * commands as well as configuration data.
 * 
 */
public class OAMPManager implements ServletContextListener, Observer {
	
	private static final Logger log = Logger.getLogger(OAMPManager.class.getName());
	
	/**
	 * Domain part of every ObjectName built here; both unregister methods recognise this class's
	 * beans only by an exact match on this value.
	 */
	private static final String DOMAIN = "Cisco Unified CVP VXML Server Application Management API";
	
	private MBeanServer server;
	
	List objectNames = new Vector(4);
	
	public OAMPManager() {
		// All register and unregister calls here go to this platform server, except the second
		// server that unregisterAllBeans also clears.
		server = ManagementFactory.getPlatformMBeanServer();
		// register for notification when new applications are loaded
		// or existing application are unloaded
		GlobalEventAdminManager.getInstance().addObserver(this);
		// Observing starts at construction, so update can receive admin events independently of
		// when contextInitialized runs.
		ApplicationEventAdminManager.getInstance().addObserver(this);
	}
	
	private void registerGlobalBeans() {
		// One try covers the whole loop, so an exception from any bean, such as the name clash JMX
		// reports when a second bean of an already registered kind arrives, skips every remaining
		// bean and is only logged.
		try {
			Object[] beans = MBeanLoader.getInstance().getBeans();
			int len = beans.length;
			for (int i=0; i < len; i++) {
				Object bean = beans[i];
				ObjectName objName = null;
				// Each global kind is first bound to its singleton backing object and then
				// registered under a fixed name with no application key; beans matching none of
				// these kinds, such as the per-application prototypes, are skipped here.
				if (bean instanceof AbstractCallServicesInfo) {
					((AbstractCallServicesInfo)bean).setCallServicesInfo(CallServicesInfoObject.getInstance());
					objName = new ObjectName(DOMAIN + ":scope=Info");
					server.registerMBean(bean, objName);
				} else if (bean instanceof AbstractGlobalConfig) {
					((AbstractGlobalConfig)bean).setGlobalConfig(GlobalConfigObject.getInstance());
					objName = new ObjectName(DOMAIN + ":scope=Global,group=Configuration");
					server.registerMBean(bean, objName);
				} else if (bean instanceof AbstractGlobalCommand) {
					((AbstractGlobalCommand)bean).setGlobalCommand(GlobalCommandObject.getInstance());
					objName = new ObjectName(DOMAIN + ":scope=Global,group=Command");
					server.registerMBean(bean, objName);
				} else if (bean instanceof AbstractGlobalData) {
					((AbstractGlobalData)bean).setGlobalData(GlobalDataObject.getInstance());
					objName = new ObjectName(DOMAIN + ":scope=Global,group=Data");
					server.registerMBean(bean, objName);
				} else if (bean instanceof AbstractMetricsObserver) {
					AbstractMetricsObserver observerBean = ((AbstractMetricsObserver)bean);
					objName = new ObjectName(DOMAIN + ":scope=Global,group=Metrics");
					server.registerMBean(bean, objName);
					// Besides being registered, the metrics bean is attached as an observer to the
					// application activity, global metrics and logger managers, which is how it
					// receives the events it reports.
					ApplicationEventActivityManager.getInstance().addObserver(observerBean);
					GlobalEventMetricsManager.getInstance().addObserver(observerBean);
					LoggerManager.getInstance().addObserver(observerBean);
				}
			}
		} catch (Exception e) {
			log.severe("Error initializing JMX: " + e.getMessage());
		}
	}
	
    private void registerApplicationBeans() {
		try {
			Object[] beans = MBeanLoader.getInstance().getBeans();
			int len = beans.length;
			for (int i=0; i < len; i++) {
				Object bean = beans[i];
				// The set of application names is fetched again for each bean; when it is empty
				// nothing is registered.
				Set appNames = DirectoryStructure.getInstance().getAllAppNames();
				// A prototype from the loader is never registered itself; it only supplies the
				// class for a fresh instance per application, so apps A and B with config, command
				// and data prototypes yield six beans.
				if (bean instanceof AbstractApplicationConfig) {
					Iterator it = appNames.iterator();
					while (it.hasNext()) {
						String str = (String)it.next();
						registerApplicationConfigBean(str, (AbstractApplicationConfig)bean);
					}
				} else if (bean instanceof AbstractApplicationCommand) {
					Iterator it = appNames.iterator();
					while (it.hasNext()) {
						String str = (String)it.next();
						registerApplicationCommandBean(str, (AbstractApplicationCommand)bean);
					}
				} else if (bean instanceof AbstractApplicationData) {
					Iterator it = appNames.iterator();
					while (it.hasNext()) {
						String str = (String)it.next();
						registerApplicationDataBean(str, (AbstractApplicationData)bean);
					}
				}
			}
		} catch (Exception e) {
			log.severe("Error initializing JMX: " + e.getMessage());
		}
	}
    
    private void unregisterApplicationBeans(String appName) {
    	// Scans every bean on the server and removes only those in this domain with scope
    	// VoiceApplication and a name key equal to appName; an exception from any unregister ends
    	// the scan and is only logged.
    	try {
			Set beans = server.queryMBeans(null, null);
			Iterator it = beans.iterator();
			while (it.hasNext()) {
                ObjectName on = ((ObjectInstance)it.next()).getObjectName();
                // check to see if the bean belongs to us (our DOMAIN)
                if (DOMAIN.equals(on.getDomain()) &&
                    "VoiceApplication".equals(on.getKeyProperty("scope")) &&
                    on.getKeyProperty("name").equals(appName)) {
                    server.unregisterMBean(on);
                }
			}
		} catch (Exception e) {
			log.severe("Error unregistering mbeans: " + e.getMessage());
		}
    }
    
    private void unregisterAllBeans() {
    	// A single try covers both servers, so if clearing the platform server throws, the second
    	// server's beans are left in place.
    	try {
			Set beans = server.queryMBeans(null, null);
			Iterator it = beans.iterator();
			while (it.hasNext()) {
                ObjectName on = ((ObjectInstance)it.next()).getObjectName();
                // check to see if the bean belongs to us (our DOMAIN)
                if (DOMAIN.equals(on.getDomain())) {
                    server.unregisterMBean(on);
                }
			}
			MBeanServer ccbuServer = AbstractDynamicMBean.getMBeanServer();
			Set ccbuBeans = ccbuServer.queryMBeans(null, null);
			Iterator ccbuBeansIterator = ccbuBeans.iterator();
			while (ccbuBeansIterator.hasNext()) {
                ObjectName on = ((ObjectInstance)ccbuBeansIterator.next()).getObjectName();
                // check to see if the bean belongs to the com.cisco.ccbu domain
                if ("com.cisco.ccbu".equals(on.getDomain())) {
                    ccbuServer.unregisterMBean(on);
                }
			}
		} catch (Exception e) {
			log.severe("Error unregistering all mbeans: " + e.getMessage());
		}
    }
    
    private void registerApplicationConfigBean(String appName, AbstractApplicationConfig instance) {
		try {
			// Requires the prototype's class to have an accessible no-argument constructor; that
			// failure, or an app name that makes the ObjectName malformed, is caught and logged.
			AbstractApplicationConfig mbean = (AbstractApplicationConfig)instance.getClass().newInstance();
			mbean.init(appName, ApplicationConfigObject.getInstance());
			ObjectName obj = new ObjectName(DOMAIN + ":scope=VoiceApplication,name=" + appName + ",group=Settings");
			// This check lets registration run again on every application load without failing for
			// applications whose beans already exist.
			if (!server.isRegistered(obj)) {
				server.registerMBean(mbean, obj);
			}
		} catch (Exception e) {
			log.severe("Error initializing JMX: " + e.getMessage());
		}
	}
    
    private void registerApplicationCommandBean(String appName, AbstractApplicationCommand instance) {
		try {
			// Same pattern as the config bean: new instance per application, bound to the shared
			// command singleton, skipped if the name is already taken.
			AbstractApplicationCommand mbean = (AbstractApplicationCommand)instance.getClass().newInstance();
			mbean.init(appName, ApplicationCommandObject.getInstance());
			ObjectName obj = new ObjectName(DOMAIN + ":scope=VoiceApplication,name=" + appName + ",group=Command");
			if (!server.isRegistered(obj)) {
				server.registerMBean(mbean, obj);
			}
		} catch (Exception e) {
			log.severe("Error initializing JMX: " + e.getMessage());
		}
	}
    
    private void registerApplicationDataBean(String appName, AbstractApplicationData instance) {
		try {
			// Same pattern again for data beans, bound to the shared data singleton under the Data
			// group.
			AbstractApplicationData mbean = (AbstractApplicationData)instance.getClass().newInstance();
			mbean.init(appName, ApplicationDataObject.getInstance());
			ObjectName obj = new ObjectName(DOMAIN + ":scope=VoiceApplication,name=" + appName + ",group=Data");
			if (!server.isRegistered(obj)) {
				server.registerMBean(mbean, obj);
			}
		} catch (Exception e) {
			log.severe("Error initializing JMX: " + e.getMessage());
		}
	}
    
    @Override
    public void update(Observable o, Object arg) {
        try {
            if (arg instanceof ManagementApplicationAdminEvent) {
                ManagementApplicationAdminEvent event = (ManagementApplicationAdminEvent)arg;
                int type = event.getActivityType();
                // Type 1 re-runs registration for all known applications and relies on the
                // isRegistered checks so only the new application's beans are added; type 5
                // removes the named application's beans, and other types or event classes are
                // ignored.
                if (type == 1) { // app loaded
                	registerApplicationBeans();
                } else if (type == 5){ // app unloaded
                    unregisterApplicationBeans(event.getApplicationName());
                }
            }
        } catch (Exception me) {
            // Failures go to the global system error handler instead of propagating back into the
            // manager that sent the notification.
            EventFactory.handleGlobalSystemError("An error has occurred when the AM manager proesses an admin event.", me);
        }
    }

	public void contextInitialized(ServletContextEvent event) {
		// Config is initialised from the servlet context before any bean is registered, and global
		// beans are registered before application beans.
		Config.init(event.getServletContext());
		registerGlobalBeans();
		registerApplicationBeans();
	}
	
	public void contextDestroyed(ServletContextEvent event) {
        // All beans are unregistered before ThreadManager is shut down.
        unregisterAllBeans();
        ThreadManager.shutdown();
	}
}
