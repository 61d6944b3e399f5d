package com.lanrenor.server.management.global;

import java.util.Observer;

/**
 * Base class of the JMX bean that shows the metrics of the server: MetricsObserver,
 * built with the server (see MBeanLoader); the OAMPManager registers it and
 * adds it as an observer of the call activity (ApplicationEventActivityManager),
 * of the metrics events (GlobalEventMetricsManager) and of the LoggerManager, so
 * that its <code>update</code> receives those events.
 */
public abstract class AbstractMetricsObserver implements Observer {
}
