/*
 * Holds one shared SmsManager that reads SMS service settings from PropertyManager and publishes
 * them into LanrenorServerConfiguration global data, and it counts sent and failed messages. The
 * getters read values back from that global data, not from the fields. The first getInstance call
 * builds the instance, which loads the settings. Every later call reloads them, so property
 * changes show up without a restart.
 */
package com.lanrenor.server.management;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.logger.EventFactory;
import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.ccbu.infra.security.CCBUSecurity;

public class SmsManager {

	    /**
	     * Volatile so that the double-checked null test in getInstance sees a fully built
	     * instance.
	     */
	    private volatile static SmsManager INSTANCE;
	    private String api = null;
	    private String appsAndKeys = null;
	    private String url = null;
	    private String proxyUrl = null;
	    private long successSms = 0;
	    private long failureSms = 0;

	    private SmsManager(){
	       
	        initializeSmsService();
	    }

       
	    /**
	     * Debug mode reads only the plain API key; otherwise the apps-and-keys property is
	     * decrypted. If CCBUSecurityNotSetupException is thrown, it is traced and the URL and
	     * proxy steps after it are skipped.
	     */
	    private void initializeSmsService(){
	        try {
	            if(EventFactory.isDebugMode()){
	                 api = PropertyManager.getProperty("VXML.SmsService.apikey");
	                 LanrenorServerConfiguration.setGlobalData("ApiKey", api);
	            }else{
	                 String newConnectionData = PropertyManager.getProperty("VXML.SmsService.appsAndKeys");
	                 if(newConnectionData!= null) {
	                     appsAndKeys = CCBUSecurity.decrypt(newConnectionData, CCBUSecurity.SecretKeyAlias.VXML_SECRET_KEY);
	                 } else if (SvcMgrUtil.getSvcMgr().willTrace(1L)) {
	                     SvcMgrUtil.trace("MESSAGE", "apps keys is NULL, Nothing to decrypt");
	                 }
	                 LanrenorServerConfiguration.setGlobalData("AppsKeys", appsAndKeys);
	            }
	            url = PropertyManager.getProperty("VXML.SmsService.smsUrl");
	            String fullProxyUrl = PropertyManager.getProperty("VXML.SmsService.proxyURL");
	            if(fullProxyUrl != null && fullProxyUrl.length() > 7) {
	            	proxyUrl = fullProxyUrl.substring(7);
	            }
	            LanrenorServerConfiguration.setGlobalData("https://api.tropo.com/1.0/sessions?action=create&token=", url);
	            LanrenorServerConfiguration.setGlobalData("ProxyURL", proxyUrl);
	            if (SvcMgrUtil.getSvcMgr().willTrace(1L)) {
	                SvcMgrUtil.trace("MESSAGE", "Sms url  : " + url);
	                SvcMgrUtil.trace("MESSAGE", "proxy url  : " + proxyUrl);
	            }
	        } catch (CCBUSecurity.CCBUSecurityNotSetupException e) {
	            SvcMgrUtil.trace("user.microapp.error_code", e.getMessage());
	        }
	    }

	    /**
	     * Only the first call takes the lock. Later calls rerun initializeSmsService outside the
	     * lock.
	     */
	    public static SmsManager getInstance(){
	        if(INSTANCE == null){
	            synchronized (SmsManager.class){
	                if(INSTANCE == null){
	                    INSTANCE = new SmsManager();
	                }
	            }
	        }else{
	           INSTANCE.initializeSmsService();
	        }
	        return INSTANCE;
	    }


	    /**
	     * Returns what the last initialization stored under "ApiKey", which can be null outside
	     * debug mode.
	     */
	    public String getApikeyData() {
	        String apiKeyConstants =  ((String)LanrenorServerConfiguration.getGlobalData("ApiKey"));
	        return apiKeyConstants;
	    }


	    public String getAppsAndKeys() {
	        String apiKeyConstants =   ((String)LanrenorServerConfiguration.getGlobalData("AppsKeys"));
	        return apiKeyConstants;
	    }


	    public String getSmsUrl() {
	        String getSmsUrl =  ((String)LanrenorServerConfiguration.getGlobalData("https://api.tropo.com/1.0/sessions?action=create&token="));
	        if (SvcMgrUtil.getSvcMgr().willTrace(1L)) {
	            SvcMgrUtil.trace("MESSAGE", "The SMS URL is  " + getSmsUrl);
	        }
	        return getSmsUrl;
	    }

	    public String getProxyUrl() {
	        String getProxyUrl =  ((String)LanrenorServerConfiguration.getGlobalData("ProxyURL"));
	        if (SvcMgrUtil.getSvcMgr().willTrace(1L)) {
	            SvcMgrUtil.trace("MESSAGE", "The Proxy URL is  " + getProxyUrl);
	        }
	        return getProxyUrl;
	    }

	    public long getSuccessSms() {
	        return successSms;
	    }

	    /**
	     * Takes no argument; each call adds one.
	     */
	    public void setSuccessSms() {
	        this.successSms += 1;
	    }

	    public long getFailureSms() {
	        return failureSms;
	    }

	    public void setFailureSms() {
	        this.failureSms +=  1;
	    }
	    /**
	     * Sum of both counters; for example, 3 successes and 1 failure give 4.
	     */
	    public long getTotalSms() {
	        return getSuccessSms()+ getFailureSms();
	    }
	}
