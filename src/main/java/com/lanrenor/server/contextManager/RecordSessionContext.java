/*
 * Decorates a GoogleSessionContext, passing every context call straight to it. After a detection
 * that names an intent, it writes that intent's stored query result to a JSON file under the
 * CVP_HOME conf directory. The file name is either a fixed intent name or the requested parameter
 * name. Write errors are logged and do not affect the returned response.
 */
package com.lanrenor.server.contextManager;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.session.ControllerData;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class RecordSessionContext extends SessionContextAbstract implements SessionContext {

	GoogleSessionContext googleSessionContext = null;
	
	public RecordSessionContext(String sessionId, String projectId, ControllerData cData) throws Exception {

		// Every other method here depends on this delegate, so any exception from its construction
		// stops the context from being built.
		googleSessionContext = new GoogleSessionContext(sessionId, projectId, cData);
	}

	@Override
	public Intent getIntent(String intentName) {
		return googleSessionContext.getIntent(intentName);
	}

	@Override
	public void setChangedIntent(String changedIntent) {
		googleSessionContext.setChangedIntent(changedIntent);
	}

	@Override
	public String getChangedIntent() {
		return googleSessionContext.getChangedIntent();
	}

	@Override
	public void init() throws Exception {
		googleSessionContext.init();
	}

	@Override
	public QueryIntentResponse detectIntentTextWithParam(String text, String intentName, String paramName,
			String language) throws Exception {

		QueryIntentResponse response =  googleSessionContext.detectIntentTextWithParam(text, intentName, paramName, language);

		String json = null;
		// The delegate's intent is looked up by the name returned in the response. Its stored
		// query result is what gets written.
		if (StringUtils.isNotBlank(response.getIntent())) {
			json = googleSessionContext.getIntent(response.getIntent()).getQueryResult();
		}

		String fileName = null;
		// if match is found at intent level and no params are there
		if (StringUtils.isNotBlank(response.getIntent()) && StringUtils.isBlank(paramName)) {
			fileName = "intent";
		}

		// if match is found at parameter level
		else if (StringUtils.isNotBlank(response.getIntent())
				&& StringUtils.isNotBlank(paramName)) {
			fileName = paramName;
		}
		if (null != fileName) {
			writeJson(fileName, json);
		}

		return response;
	}

	@Override
	public void clearContext() {
		googleSessionContext.clearContext();		
	}

	private void writeJson(String fileName, String json) {
		// The path is built from the CVP_HOME environment variable plus a backslash-separated conf
		// folder, giving for example CVP_HOME\conf\intent.json. FileWriter replaces any existing
		// file of that name.
		StringBuilder filePath = new StringBuilder(System.getenv(CVP_HOME)).append("\\conf\\").append(fileName)
				.append(".json");

		FileWriter file = null;
		try {
			file = new FileWriter(filePath.toString());
			file.write(json);
			file.flush();
		} catch (IOException ioEx) {
			SvcMgrUtil.getSvcMgr().error(CVPLogMessages.VXML_SERVER_ERROR,
					new Object[] { "IO Exception while writing file in writeJson method", ioEx });
		} finally {
			// Closing happens in finally so the handle is released even when the write fails; a
			// close failure is only logged.
			try {
				if (null != file)
					file.close();
			} catch (IOException ex) {
				SvcMgrUtil.getSvcMgr().error(CVPLogMessages.VXML_SERVER_ERROR,
						new Object[] { "IO Exception while closing file in writeJson method", ex });
			}
		}
	}
	

}
