package com.lanrenor.server.management;

import com.lanrenor.core.util.ClassLoadUtil;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.management.application.AbstractApplicationCommand;
import com.lanrenor.server.management.application.AbstractApplicationConfig;
import com.lanrenor.server.management.application.AbstractApplicationData;
import com.lanrenor.server.management.callservices.AbstractCallServicesInfo;
import com.lanrenor.server.management.callservices.CallServicesInfo;
import com.lanrenor.server.management.global.AbstractGlobalCommand;
import com.lanrenor.server.management.global.AbstractGlobalConfig;
import com.lanrenor.server.management.global.AbstractGlobalData;
import com.lanrenor.server.management.global.AbstractMetricsObserver;
import com.lanrenor.server.management.global.MetricsObserver;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Loads the JMX beans of the management library, the folder "management" of the
 * server home: every concrete class found in its "classes" folder or in the jars
 * of its "lib" folder (audiummanagementbeans.jar) that extends one of the bean
 * base classes is made once, with its no-argument constructor, besides the
 * beans built with the server (product information and metrics). The OAMPManager
 * registers the beans it gets here.
 */
public class MBeanLoader {

	private static final Logger log = Logger.getLogger(MBeanLoader.class.getName());

	/** The base classes of the beans that the OAMPManager knows how to register. */
	private static final Class<?>[] BEAN_TYPES = {
		AbstractCallServicesInfo.class,
		AbstractGlobalConfig.class,
		AbstractGlobalCommand.class,
		AbstractGlobalData.class,
		AbstractMetricsObserver.class,
		AbstractApplicationConfig.class,
		AbstractApplicationCommand.class,
		AbstractApplicationData.class
	};

	private static MBeanLoader instance = null;

	private final Object[] beans;

	private MBeanLoader() {
		// Loading happens once, on the first getInstance, from the management folder of the server
		// home.
		beans = loadBeans(new File(DirectoryStructure.getInstance().getLanrenorHome(), "management").getPath());
	}

	/**
	 * Synchronized so that two first callers cannot load the library twice.
	 */
	public static synchronized MBeanLoader getInstance() {
		if (instance == null) {
			instance = new MBeanLoader();
		}
		return instance;
	}

	/**
	 * @return one instance of each bean class of the management library
	 */
	public Object[] getBeans() {
		// Hands out a copy, so callers cannot replace or reorder the cached array. The bean
		// objects themselves are shared.
		return beans.clone();
	}

	private static Object[] loadBeans(String managementDir) {
		// The two built-in beans always come first and are present even when there is no library.
		List<Object> found = new ArrayList<Object>(Arrays.asList(new CallServicesInfo(), new MetricsObserver()));
		List<URL> paths = ClassLoadUtil.getClassPaths(managementDir);
		// With no class paths the built-in beans are returned alone and no class loader is made.
		if (paths.isEmpty()) {
			log.info("No management library in " + managementDir);
			return found.toArray();
		}
		// The loader stays open: the beans' classes are loaded through it.
		URLClassLoader loader = new URLClassLoader(paths.toArray(new URL[paths.size()]),
				MBeanLoader.class.getClassLoader());
		for (String className : ClassLoadUtil.listAllClasses(managementDir)) {
			try {
				// With initialize false, classes that turn out not to be beans never run their
				// static initializers. The parent loader gives the base classes the same Class
				// objects, so isAssignableFrom can match.
				Class<?> beanClass = Class.forName(className, false, loader);
				if (isBeanClass(beanClass)) {
					// Needs a no-argument constructor; a class without one fails here.
					found.add(beanClass.getDeclaredConstructor().newInstance());
				}
			} catch (Throwable t) {
				// Any failure, including a LinkageError, skips only this class, and the rest still
				// load.
				log.warning("Could not load the management class " + className + ": " + t);
			}
		}
		return found.toArray();
	}

	private static boolean isBeanClass(Class<?> candidate) {
		// Interfaces and abstract classes cannot be instantiated.
		if (candidate.isInterface() || Modifier.isAbstract(candidate.getModifiers())) {
			return false;
		}
		for (Class<?> type : BEAN_TYPES) {
			// A subclass of any listed base type, at any depth, counts.
			if (type.isAssignableFrom(candidate)) {
				return true;
			}
		}
		return false;
	}
}
