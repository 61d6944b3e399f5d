package com.cisco.cvp.ivr;

import com.cisco.cvp.callserver.client.event.ClientBaseMessage;
import com.cisco.cvp.callserver.ged125.ECCArrayItem;
import com.cisco.cvp.callserver.ged125.ECCVarType;
import com.cisco.cvp.callserver.ged125.ECCVariable;
import com.cisco.cvp.callserver.ged125.ECCVariables;
import com.cisco.cvp.callserver.ged125.RunScriptRequest;
import com.cisco.cvp.ivr.microapp.MicroAppFormatException;
import com.cisco.cvp.ivr.util.Logging;
import com.cisco.cvp.ivr.util.ServiceMgrUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;

/**
 * Encapsulates generating a response for a call.
 */
public abstract class CallTask extends MessageTask
{
      
      protected static final String       METHOD_GEN_RESPONSE              = "generateResponse";
      protected static final String       METHOD_RUN_TASK                  = "runTask";
      protected static final String       METHOD_INIT_VARS                 = "initVars";
      
      protected static final String[]     EMPTY_STR_ARRAY                  = new String[ 0 ];
      
      protected String                    _callID;
      protected String                    _dnis;

      protected String													_callLegID = "";
      /**
       * A null call is treated by runTask as a dropped call, and no response is sent.
       */
      protected IVRCall										call=null;

      public CallTask( final String callID,
                       final String dnis,
                       final ClientBaseMessage msg,
                       final IVRCall call )
      {
            super( msg );
            _callID = callID;
            _dnis = dnis;
            this.call = call;                     
      }
      
      public String getDNIS()
      {
            return _dnis;
      }
      
      /**
       * Gets the call ID.
       * 
       * @return call ID
       */
      public String getCallID()
      {
            return _callID;
      }

     
      public String getCallLegID()
      {
			return _callLegID;
		}

		public void setCallLegID(String _callLegID)
		{
			this._callLegID = _callLegID;
		}

		/**
		 * Checked after init; the default never aborts, and an override returning true ends the
		 * task without setting a response.
		 */
		protected boolean shouldAbortTask()
      {
            return false;
      }
      
      /**
       * Initialize the task.
       * 
       * @throws JMSException
       * @throws IVRException
       */
      protected abstract void init() throws JMSException, IVRException;
      
      /**
       * Generates a response for the given call.
       * 
       * @param call
       * @return a Response to be sent to the telephony switch
       */
      protected abstract Response generateResponse( IVRCall call )
                  throws IVRException;
      
      /**
       * Retrieves the value of the given ECC Variable.
       * 
       * @param podId
       * @return value of ECC Variable, or null if not present
       */
      protected String getEccVariable( final ECCVarType podId )
      {
            // _msg must carry a RunScriptRequest, or this cast throws. Returns null when the
            // request has no ECC variables or lacks this one.
            ECCVariables eccVar = ((RunScriptRequest)_msg.getMessage()).get_eccVariables();
            if (eccVar != null) {
            	ECCVariable var = eccVar.getECCVariable( podId );
            	if(var != null) {
            		return var.getEccValue();
            	}
            }

            return null;
      }
      
      protected int getRouterCallKey()
      {
      	return  ((RunScriptRequest)_msg.getMessage())._routerCallKey;            
      }
      
      protected int getRouterCallKeyDay()
      {
      	return  ((RunScriptRequest)_msg.getMessage())._routerCallKeyDay;            
      }
      /*Overloaded for default Value  */
	protected String getEccVariable( ECCVarType eccVar, String strDefaultValue )
	{
		String eccVal="";
		
		RunScriptRequest rsRequest = (RunScriptRequest) _msg.getMessage();
		ECCVariables eccVars = rsRequest.get_eccVariables();
		ECCVariable var = (eccVars != null) ? eccVars.getECCVariable(eccVar) : null;
		if (var == null) {
			eccVal = strDefaultValue;
		} else {
			eccVal = var.getEccValue();
		}
		return eccVal;
	}
	
	/* 
	 * This method returns the map for Ecc Array Variables for User.TOEXTVXML
	 * This map is then used to pass data to external vxml 
	 */
	protected Map<String, String> getEccArrayVariable()
	{	
		List<ECCArrayItem> toExtVXMLList = null;
		Map<String,String> toExtVXMLMap = new HashMap<String, String> ();
		
		String regexSemiColon = ";";
		String regexEquals = "=";
		
				
		RunScriptRequest rsRequest = (RunScriptRequest) _msg.getMessage();
		toExtVXMLList = rsRequest.get_eccArrayItems().getECCArrayItem(ECCVarType.USER_MICROAPP_TOEXTVXML);
		// A missing list yields an empty map, never null.
		if(toExtVXMLList!=null)
		{
			for(ECCArrayItem eccArrayItem : toExtVXMLList)
			{
				String eccListContent;
				eccListContent = eccArrayItem.getValue();
				if(eccListContent!=null)
				{
					// Each value is parsed as semicolon-separated pairs. Example: "a=1;b;;c=2=3"
					// gives a→"1", b→"", c→"2"; empty pairs are skipped and text after a second
					// '=' is dropped. A later duplicate key overwrites an earlier one.
					String[] keyValuePair = eccListContent.split(regexSemiColon);
					for(int i=0; i<keyValuePair.length; i++)
					{
						if(keyValuePair[i].length()>0)
						{
							String[] keyValueSeperatedArray = keyValuePair[i].split(regexEquals);
							if(keyValueSeperatedArray.length==1)
							{
								toExtVXMLMap.put(keyValueSeperatedArray[0], "");
							}
							else
							{
								toExtVXMLMap.put(keyValueSeperatedArray[0], keyValueSeperatedArray[1]);
							}
						}
						
					}
				}
			}
		}
		
		return toExtVXMLMap;
	
	}

      /**
       * Retrieves the value of the given Peripheral Variable.
       * 
       * @param strPeriphVarNumber
       * @return value of Peripheral Variable
       */
      protected String getPeripheralVariable( final String strPeriphVarNumber ) throws IllegalArgumentException
      {
      	
      	String strReturnValue = null;
          
		// A null number gives "" rather than null.
		if( strPeriphVarNumber == null ) {
			return "";
		}
            
		RunScriptRequest bMsg=(RunScriptRequest) _msg.getMessage();
        // The number is 1-based, so "1" reads index 0. Non-numeric text throws
        // NumberFormatException, which is an IllegalArgumentException.
        strReturnValue = bMsg.getPeripheralVar( Integer
	                         .parseInt( strPeriphVarNumber ) - 1 );

            return strReturnValue;
      }
      
       /**
        * The default handles nothing, so runTask logs the exception and sends an ErrorResponse.
        */
       protected boolean handleException( Exception e, IVRCall call )
      {
            return false;
      }
      
      protected void runTask() throws MicroAppFormatException, IllegalArgumentException
      {
            String METHOD_NAME = METHOD_RUN_TASK;
            
            if( _svcMgr.willTrace( 2L ) )
                  _svcMgr
                              .trace( "METHOD_ENTRY",
                                          "Entered", this,
                                          METHOD_NAME );
            try
            {
                  // init runs before the null-call check, so it runs even for a call that has
                  // already been dropped.
                  init();
                  
                  // Verify the call is still active
                  if (this.call==null)
                  {
                        // we cannot send a response since the client is no
                        // longer
                        // interested
                        if( _svcMgr.willTrace( 1L ) )
                              _svcMgr
                                          .trace(
                                                      "CALL",
                                                      (new StringBuilder())
                                                                  .append(
                                                                              "CALLGUID=" )
                                                                  .append(
                                                                              _callID )
                                                                  .append(
                                                                              " has already been dropped - abandoning response" )
                                                                  .toString(),
                                                      this, METHOD_NAME );
                        return;
                  }
                  
                  if( shouldAbortTask() )
                  {
                        return;
                  }
                  
                  final Response resp = generateResponse( call );
                  // A null response leaves the call's current response unchanged.
                  if( resp != null )
                  {
                        if( _svcMgr.willTrace( 16L ) )
                              _svcMgr
                                          .trace(
                                                      "CLASSDUMP",
                                                      String
                                                                  .format(
                                                                              "CALLGUID=%s Generated Response%n%s",
                                                                              _callID,
                                                                              Logging
                                                                                          .dumpString(
                                                                                                      resp,
                                                                                                      0 ) ),
                                                      this, METHOD_NAME );
                        
                        call.setNewResponse( resp );
                  }
            }
            catch( Exception e )
            {
                  
                  // Allow the call to be dealt with appropriately by child
                  // class
                  final boolean isExceptionHandled = handleException( e,
                              call );
                  
                  if( !isExceptionHandled )
                  {
                        // something went wrong while calling is not handled by
                        // subclass,
                        // default to generate ErrorResponse and 'hope' that
                        // the external IVR client knows how to clean up from
                        // any errors on their end, since there is no easy way
                        // to tell the VXML server to cleanup from an error with
                        // on the hit count, prompt stats, etc.
                        String errMsg = "Exception processing CallTask";
                        if( call != null && call.getCallId() != null )
                        {
                              errMsg = "CALLGUID=" 
                                          + call.getCallId()
                                          + " Processing exception";
                        }
                        
                        ServiceMgrUtils.logUnknownException( _svcMgr, errMsg,
                                    e, this, METHOD_NAME );
                        
                        /*
                         * It is possible that call is null and in that case we
                         * cannot even send error response back to client ...
                         * All we can do is ignore that event!
                         */
                        if( call != null )
                        {
                              /*
                               * The external IVR client will get an
                               * ErrorResponse.
                               */
                              final ErrorResponse resp = new ErrorResponse(
                                          call,
                                          e );                       
                              call.setNewResponse( resp );
                        }
                        else if( _svcMgr
                                    .willTrace( 1L ) )
                              _svcMgr
                                          .trace(
                                                      "CALL",
                                                      (new StringBuilder())
                                                                  .append(
                                                                              "CALLGUID=" )
                                                                  .append(
                                                                              _callID )
                                                                  .append(
                                                                              " has already been dropped - abandoning error response" )
                                                                  .toString(),
                                                      this, METHOD_NAME );
                  }
                  else
                  {
                        /*
                         * This block of code is executed if handleException()
                         * returned true. But note that all the case except
                         * MicroAppFormatException are not handled currently. We
                         * need to handle those separately.
                         */
                      	if(e instanceof MicroAppFormatException)
                      	{
                      		// Rethrown to the caller of runTask; every other exception that
                      		// handleException accepts ends here with no response set.
                      		throw (MicroAppFormatException)e;
                      	}
                  }
            }
            
            if( _svcMgr.willTrace( 2L ) )
                  _svcMgr
                              .trace( "METHOD_EXIT",
                                          "exit", this, METHOD_NAME );
      }

      @Override
	public void run() {
            // A MicroAppFormatException stops here after being printed; runTask catches other
            // checked exceptions itself.
            try {
                  runTask();
			} catch (MicroAppFormatException e) {
				e.printStackTrace();
			}
	}

      

		/**
		 * Lets MicroAppFormatException reach the caller; IVRMessageProcessor.runTask catches it
		 * and returns null.
		 */
		public void runTaskInMainThread() throws Exception {
			runTask();
		}
}
