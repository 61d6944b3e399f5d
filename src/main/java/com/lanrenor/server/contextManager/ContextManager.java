/*
 * Keeps one SessionContext per session id in a static concurrent map, and every lookup method is
 * static, so all callers share it. createSessionContext returns an existing entry or builds a new
 * one through getSessionContextProvider. That method picks the implementation from the CVA_MODE
 * environment variable and calls init on it before the context is stored. deleteSessionContext
 * clears a context's state before removing it, so a session should be ended through it rather than
 * by dropping the entry.
 */
package com.lanrenor.server.contextManager;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.session.ControllerData;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public class ContextManager {
	
	private static ContextManager _instance;
	private static ConcurrentHashMap<String, SessionContext> sessionContextMap = new ConcurrentHashMap<String, SessionContext>();
	
	private ContextManager() {
                super();
        }
	
	
	/**
	 * Lazily builds the single instance using double-checked locking on the class object; the map
	 * is static and does not depend on this instance.
	 */
	public static ContextManager getInstance() {
        if (_instance == null) {
            synchronized (ContextManager.class) {
                if (_instance == null) {
                        _instance = new ContextManager();
                }
            }
        }
	return _instance;
    }
	
	
	/**
	 * For a session id that is already stored, returns that context without using projectId or
	 * cData, so only the first call's arguments shape the context.
	 */
	public static SessionContext createSessionContext(String sessionId, String projectId, ControllerData cData) throws Exception {
		SessionContext sessionContext;
		
		sessionContext = sessionContextMap.get(sessionId);
		if(null != sessionContext) {
			return sessionContext;
		}
		sessionContext = getSessionContextProvider(sessionId, projectId,cData);
		sessionContextMap.put(sessionId, sessionContext);
		SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO,
				new Object[] { "created DialogFlow Session Context with session Id" + sessionId
											+ "size of sessioncontextmap " +sessionContextMap.size() });
		return sessionContext;
	}

	
    /**
     * CVA_MODE is compared ignoring case. "record" gives a RecordSessionContext and "play" gives a
     * DummySessionContext with no ids. Any other value, including an unset variable, gives a
     * GoogleSessionContext, whose profile id is set before init.
     */
    private static SessionContext getSessionContextProvider(String sessionId, String projectId,ControllerData cData) throws Exception {

		String provider = System.getenv("CVA_MODE");
		SessionContext sessionContext = null;
		if("Record".equalsIgnoreCase(provider)) {
			sessionContext = new RecordSessionContext(sessionId, projectId,cData);
			((RecordSessionContext)sessionContext).init();
		} else if("Play".equalsIgnoreCase(provider)) {
			sessionContext = new DummySessionContext();
			((DummySessionContext)sessionContext).init();
		} else {
			String profileId = getGoogleProfileID(cData); 
			SvcMgrUtil.trace("DEBUG", "getSessionContextProvider profileId : " + profileId);
			sessionContext = new GoogleSessionContext(sessionId, projectId,cData);
			((GoogleSessionContext)sessionContext).setProfileID(profileId);
			((GoogleSessionContext)sessionContext).init();
			SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO,new Object[] { "Session Context initialized " + sessionContext });
		}
		return sessionContext;
    }
    
    
    public static SessionContext getSessionContext(String sessionId) {
    	return sessionContextMap.get(sessionId);
    }
    
    
    /**
     * putIfAbsent keeps an existing entry, so a second add for the same id is ignored.
     */
    public static void addSessionContext(String sessionId, SessionContext sessionContext) {
    	sessionContextMap.putIfAbsent(sessionId, sessionContext);
    }
    
    
    public static void deleteSessionContext(String sessionId) {
    	if(null != sessionContextMap && sessionContextMap.containsKey(sessionId)) {
    		SessionContext sessionContext = sessionContextMap.get(sessionId);
    		((SessionContextAbstract)sessionContext).clearContext();
    		sessionContextMap.remove(sessionId);
    		SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO,
    				new Object[] { "removed DialogFlow Session Context with session Id" + sessionId
												+ "size of sessioncontextmap " +sessionContextMap.size() });
    	}
    }
    
    private static String getGoogleProfileID(ControllerData cData) {
            String lclProfileId = null, gblProfileId = null;
            if(cData.getVoiceElementConfig() != null){
                    lclProfileId = cData.getVoiceElementConfig().getVxmlPropertyValue("Dialogflow.profileId");
            }
            if(cData.getRootDocumentProperties() != null){
                    gblProfileId = (String) cData.getRootDocumentProperties().get("Dialogflow.profileId");
            }

            // The voice element's "Dialogflow.profileId" wins when it is not blank; otherwise the
            // root document property is returned, which may be null.
            return StringUtils.isNotBlank(lclProfileId) ? lclProfileId : gblProfileId;
    }
}
