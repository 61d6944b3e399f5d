/*
 * Pools JavaScript script engines so callers can reuse them instead of creating one per request.
 * getJavaScriptEngine takes an idle engine from the queue or builds a new one of the configured
 * type, and releaseEngine appends it back. Both methods change the shared queue and the in-use
 * count while holding the queue's lock. Each engine obtained should be released exactly once to
 * keep the counts right.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.cisco.ccbu.infra.properties.PropertyManager;

import java.util.LinkedList;

import javax.script.Compilable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class JsEnginePool{
private static final String PROP_VXML_JS_ENGINE_TYPE = "VXML.JsEngine";

private static final String JAVA_SCRIPT_ENGINE_DFLT = "rhino";

/**
 * Idle engines, which also serve as the lock; poll takes from the head and release appends to the
 * tail, so idle engines are reused oldest first.
 */
private LinkedList<ScriptEngine> engineQueue = new LinkedList<ScriptEngine>();
private int totalJsEngines = 0;
private int  jsEnginesInUse =0;
public  ScriptEngine getJavaScriptEngine() {
	ScriptEngine jsEngine = null;	
	// The engine name is read on every call, with "rhino" as the default, but it only affects
	// engines created now; pooled engines keep whatever type they were built with.
	String jsEngineType = PropertyManager.getProperty(PROP_VXML_JS_ENGINE_TYPE, JAVA_SCRIPT_ENGINE_DFLT);
	synchronized (engineQueue) {
		
		jsEngine = engineQueue.poll();
		if (jsEngine == null) {
			ScriptEngineManager scriptManager = new ScriptEngineManager();
			
			jsEngine =  scriptManager.getEngineByName(jsEngineType);
			// An engine that is not Compilable, including null when no engine has that name, is
			// dropped, so the caller gets null and neither counter changes.
			if (jsEngine instanceof Compilable) {
				totalJsEngines++;
				if ("nashorn".equalsIgnoreCase(jsEngineType)) {
					try {
						// The compatibility script is loaded once, when the engine is created; if
						// loading fails, the failure is traced and the engine is still pooled.
						jsEngine.eval("load('nashorn:mozilla_compat.js')");
					} catch (ScriptException e) {
						SvcMgrUtil.getSvcMgr().trace("HANDLED_EXCEPTION",
								"Unable to load nashorn:mozilla_compat.js");
					}
				}
			} else {
				jsEngine = null;
			}
		}
		
		if (jsEngine != null) {
		 jsEnginesInUse++;
		}
	}
	
	if (SvcMgrUtil.getSvcMgr().willTrace(512L)) {
		SvcMgrUtil.trace("MESSAGE",
				"JS Engine Total =  "+ totalJsEngines
				+ " and Used = "+jsEnginesInUse);
	}
	
	

	return jsEngine;
}
public  int sizeOfEnginePool() {
	return engineQueue.size();
}
public  void  releaseEngine(ScriptEngine jsEngine) {
	if (jsEngine != null) {
		synchronized (engineQueue) {
			engineQueue.addLast(jsEngine);
			jsEnginesInUse--;
		}
		// A count below zero, reached when more engines are released than were handed out, is
		// traced and reset to zero.
		if ( jsEnginesInUse < 0) {
			SvcMgrUtil.getSvcMgr().trace("HANDLED_EXCEPTION",
					"JS Engine Total =  and Used = " + totalJsEngines  +" "+ jsEnginesInUse );
			jsEnginesInUse =0;
		}
	}
}
public   int getTotalEnginesInUse() {
	return jsEnginesInUse;
}
public   int getTotalsEngines() {
	return totalJsEngines;
}

}
