/*
 * Processes the result of a script run reported in an HTTP request for a call. For collection
 * responses it applies retry rules for empty or invalid input, and a reprompt is written as VXML
 * straight to the HTTP response with a return of 1. Otherwise it caches the entered value and
 * passes the result to the message processor held in global configuration. It then runs the
 * resulting event to get the call's next response, returning 0 when one is produced and 2 when
 * none is. The instance fields are overwritten on each processRunScriptResult call, and the
 * logging helpers read them. Separate helpers decide whether to resend after a sequence-number
 * mismatch or after media, ASR or TTS errors.
 */
package com.cisco.cvp.ivr;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.util.ParameterMap;
import com.cisco.cvp.callserver.event.IVREvent;
import com.cisco.cvp.ivr.microapp.ScriptType;
import com.cisco.cvp.ivr.microapp.CollectionMetaData;
import com.cisco.cvp.ivr.microapp.CollectionResponse;
import com.cisco.cvp.ivr.microapp.GetSpeechResponse;
import com.cisco.cvp.ivr.microapp.MediaLibraryType;
import com.cisco.cvp.ivr.microapp.MenuResponse;
import com.cisco.cvp.ivr.microapp.PlayDataResponse;
import com.cisco.cvp.ivr.microapp.RunScriptResponse;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class CallResultHandler
{
	/** Handles the parsing and processing of result from the run script */

	private ErrCode errorCode = null;

	/**
	 * Caller entry from the CALLCED parameter; never null after processRunScriptResult, and an
	 * empty string means nothing was entered.
	 */
	private String _ced = "";

	/**
	 * Raw request values copied into the collection metadata only when doSetRunScriptMetaData
	 * accepts the error code.
	 */
	private String _callConfidence = "";
	private String _callInputMode = "";

	/**
	 * Read by logGetSpeechExternalVXMLError and handle_Media_ASR_TTS_Servers, so those report the
	 * call of the latest processRunScriptResult.
	 */
	private String _callId = "";

	/**
	 * SUCEED means a reprompt was already written to the HTTP response, and SKIP means no next
	 * response was produced; a plain 0 is returned when the next response is stored on the call.
	 */
	private static final int SUCEED = 1;
	private static final int SKIP = 2;

	public CallResultHandler()
	{

	}

	/** Parses the runScript result into Collected or Recieved data and fires
	 * within the session for potential execution */
	public int processRunScriptResult( HttpServletResponse _response, HttpServletRequest req, IVRCall call ) throws IOException, IVRException
	{
		String METHOD_NAME = "processRunScriptResult";
		// Cleared only for GetSpeech results, whose entry must not be cached.
		boolean _cacheCed = true;

		// Assumes the call's pending response is a RunScriptResponse; any other type fails the
		// cast.
		RunScriptResponse rsResp = (RunScriptResponse) call.getResponse();

		String errorCodeString = ParameterMap.getParameter( req,
				"ERROR_CODE" );
		errorCode = ErrCode.getErrCode( errorCodeString );
		_callConfidence = ParameterMap.getParameter( req,
				"CALL_CONFIDENCE" );
		_callInputMode = ParameterMap.getParameter( req,
				"CALL_INPUT_MODE" );
		_callId = IVRSocketClient.getCallId( req );
		IVRMessageProcessor ivrMessageProcessor = ((IVRMessageProcessor) LanrenorServerConfiguration.getGlobalData(
				"ivrMessageProcessorInstance" ));
	        // defaultString turns a missing parameter into an empty string, so later length checks
	        // need no null test.
	        _ced = StringUtils.defaultString( req.getParameter("CALLCED") );

		
		if( rsResp instanceof CollectionResponse )
		{
			CollectionResponse collResp = (CollectionResponse) rsResp;
			CollectionMetaData metaData = collResp.getMetaData();
			// Every collection result counts as a try, including ones that end in a reprompt
			// below.
			metaData.incrementTries();
			// A success with nothing entered is downgraded to NO_ENTRY so it goes through the
			// no-entry retry path.
			if( errorCode == ErrCode.NONE && _ced.length() == 0 )
			{/* Treat empty DTMF as No Entry error */
				if( SvcMgrUtil.getSvcMgr()
						.willTrace( 512L ) )
					SvcMgrUtil.trace( "CALL",
							"CALLGUID=" + _callId
									+ " No CED received - Treated as no entry",
							this, METHOD_NAME );
				errorCode = ErrCode.NO_ENTRY;
			}
			// Reached only with a non-empty entry, because an empty one was already turned into
			// NO_ENTRY.
			if( errorCode == ErrCode.NONE
					&& rsResp.getType() == Response.Type.M )
			{/* check if need to enforce valid Menu choice */
				MenuResponse menuResp = (MenuResponse) rsResp;
				if( menuResp.isValidMenuChoice( _ced ) == false )
					errorCode = ErrCode.ENTRY_INVALID;
			}
			// Once max invalid tries is reached this branch does nothing more, and ENTRY_INVALID
			// falls through to logging and the message processor.
			if( errorCode == ErrCode.ENTRY_INVALID )
			{/* Handle Invalid Entry */
				metaData.incrementInvalids();
				if( collResp.hasReachedMaxInvalidTries() == false )
				{
					if( SvcMgrUtil.getSvcMgr().willTrace(
							1L ) )
						SvcMgrUtil.trace( "CALL",
								"CALLGUID=" + _callId
										+ " Reprompting due to invalid user entry for RunScript type: "
										+ collResp.getType(), this,
								METHOD_NAME );
					// For non-external-VXML media with a file name, the prompt list is rebuilt as
					// the invalid-entry message followed by the original prompt; external VXML
					// keeps its list as is.
					if( collResp.getFileName().length() != 0
							&& collResp.getMediaLibraryType() != MediaLibraryType.ExtVXML )
					{
						collResp.clearURLList();						
						collResp.addURLToList( collResp.getInvalidEntryMsgUrl() );
						collResp.addURLToList( collResp.getPromptUrl() );
					}

					collResp.incrementInvalidTriesCount();
					// The reprompt bypasses the message processor and leaves the cached entry
					// untouched.
					collResp.generateResponseVXML( _response, false, "/CVP/Server" );
					return SUCEED;
				}
			}
			else if( errorCode == ErrCode.NO_ENTRY )
			{/* Handle No Entry */
				metaData.incrementTimeouts();
				// With zero no-entry tries configured, the VXML is regenerated without changing
				// the URL list or counter, before any max-tries check.
				if( collResp.getNumberOfNoEntryTries() == 0 )
				{
					collResp.generateResponseVXML( _response, false, "/CVP/Server" );
					return SUCEED;
				}
				if( collResp.hasReachedMaxNoEntryTries() == false )
				{
					if( SvcMgrUtil.getSvcMgr().willTrace(
							1L ) )
						SvcMgrUtil.trace( "CALL",
								"CALLGUID=" + _callId
										+ " Reprompting - no user entry for RunScript type: "
										+ collResp.getType(), this,
								METHOD_NAME );					
					if( collResp.getFileName().length() != 0
							&& collResp.getMediaLibraryType() != MediaLibraryType.ExtVXML )
					{
						collResp.clearURLList();						
						collResp.addURLToList( collResp.getNoEntryMsgUrl() );
						collResp.addURLToList( collResp.getPromptUrl() );
					}

					collResp.incrmentNoEntryTriesCount();
					collResp.generateResponseVXML( _response,false,"/CVP/Server" );
					return SUCEED;
				}
			}

			// Only GetSpeech with external VXML gets the detailed per-code error log below.
			if( collResp.getMediaLibraryType() == MediaLibraryType.ExtVXML
					&& collResp.getType() == Response.Type.GS )
				logGetSpeechExternalVXMLError(
						errorCode,
						(GetSpeechResponse) collResp );

			// Media server and other non-input errors leave confidence, modality and end time
			// unset.
			if( doSetRunScriptMetaData( errorCode ) )
			{
				metaData.setConfidence( _callConfidence );
				metaData.setModality( _callInputMode );
				metaData.setEndTime();
			}

			/* if CED was provided by GetSpeech, then we should not cache since
			 * we have already sent the speech information to the task above */
			if( rsResp.getType() == Response.Type.GS )
			{
				_cacheCed = false;
				call.setCachedCED( "" );
			}

			if( errorCode != ErrCode.NONE )
				logRunScriptError( errorCode, _callId, rsResp );
		}
		/* Cache what the caller entered */
		if( _cacheCed )
			call.setCachedCED( StringUtils.isBlank( _ced ) ? "" : _ced );

		// Receives the possibly rewritten errorCode; a null event means nothing further to run,
		// giving SKIP.
		IVREvent ivrResponseEvent = 
			ivrMessageProcessor.handleCallResult( req, rsResp, false, errorCode, call );

		/* Now run the Task to get the next actionable */
		if( ivrResponseEvent != null )
		{
			// The HTTP response and event are stored on the call first, because processCAP reads
			// the event back from the call.
			call.setHTTPResponse( _response );
			call.setIvrEvent(ivrResponseEvent);
			// The script is looked up before the event is processed, and that lookup picks the CAP
			// path below.
			String scriptId = Controller.getScript( call );
			Response response =  ivrMessageProcessor.processSocketMessage( _response, ivrResponseEvent, call );

			// For CAP scripts the first processing result is discarded and replaced by the result
			// of processCAP.
			if( !scriptId.equals( "" ) && Controller.getScriptType( scriptId ) == ScriptType.CAP )
			{
				response = processCAP( _response, call, ivrMessageProcessor );	
			}

			if( response != null )
			{
				call.setResponse( response );
				return 0;
			} 
			else
			{
				return SKIP;
			}
		}
		else
		{
			return SKIP;
		}
	}


	/**
	 * Re-processes the event stored on the call, calling itself again each time
	 * processSocketMessage returns null, so it returns only a non-null response.
	 */
	private Response processCAP( HttpServletResponse _response,
			IVRCall call, IVRMessageProcessor ivrMessageProcessor )
	{
		IVREvent event = call.getIvrEvent();

		Response response =  ivrMessageProcessor.processSocketMessage( _response, event, call );
		if( response != null ){
			return response;
		} else{
			return processCAP( _response, call, ivrMessageProcessor );
		}				

	}

	/** determine if it is needed to set run script response parameters in case of the error different than MEDIA_SERVER */
	public static boolean doSetRunScriptMetaData( ErrCode errCode )
	{
		// True for the three input-related outcomes, so metadata is recorded even when the caller
		// entered nothing or entered an invalid value.
		return (errCode == ErrCode.NONE || errCode == ErrCode.ENTRY_INVALID || errCode == ErrCode.NO_ENTRY);
	}

	private void logGetSpeechExternalVXMLError( ErrCode errorCode,
			GetSpeechResponse gsResp )
	{
		String errMsg = "";
		// Six external-VXML error codes map to a message; any other code leaves errMsg empty and
		// nothing is logged.
		switch( errorCode )
		{
			case CVP_SYSTEM_UNAVAILABLE :
				errMsg = "CVP VXML Server encountered a System Unavailable error";
				break;
			case CVP_APP_ERROR :
				errMsg = "CVP VXML Server encountered an Application error";
				break;
			case CVP_APP_HANGUP :
				errMsg = "CVP VXML Server encountered an Application Hangup error";
				break;
			case CVP_APP_SUSPENDED :
				errMsg = "CVP VXML Server reports that the application loaded by the following URL is suspended. ";
				break;
			case CVP_NO_SESSION_ERROR :
				errMsg = "CVP VXML Server encountered a No Session error";
				break;
			case CVP_BAD_FETCH :
				errMsg = "CVP VXML Server encountered a Bad-Fetch Error";
				break;
			default :
				break;
		}
		if( errMsg.length() > 0 )
		{
			// The logged URL comes from the GetSpeech response's external VXML URL, alongside the
			// call id and DNIS.
			String strUrl = gsResp.getExternalVxmlURL();
			SvcMgrUtil
					.getSvcMgr()
					.error(
							CVPLogMessages.IVR_CALL_ERROR,
							new Object[] { new StringBuilder().append(
									"CALLGUID=" ).append( _callId ).append(
									" DNIS=" ).append(
									gsResp.getCall().getDNIS() ).append(
									' ' ).append( errMsg ).append(
									" - URL: " ).append(
									strUrl ).append( " (Client: " ).append(
									"CVP-IVR" ).append(
									')' ).toString() } );
		}


	}

	/**
	 * Compares the received sequence number with the expected one and returns true only when it is
	 * lower. Example: expected 5, received 7 gives 2, a printed stack trace and false; received 4
	 * gives -1 and true; received 2 gives -3, a trace line and true; received 5 gives false.
	 * vxmlResp is used only when the difference is negative.
	 */
	public boolean handleSequenceNumber( String callId,
										 	int callSeqNum,
										 	int seqNum,
										 	VXMLResponse vxmlResp )
	{
		boolean bResend = false;
		int seqNumDifference = seqNum - callSeqNum;

		if( seqNumDifference > 0 )
		{
			/* Higher Sequence Number Received than expected. Log an error */
			try
			{
				// The exception is caught at once, only to print its stack trace with this
				// message; nothing propagates.
				throw new Exception( "Error Sequence Number for call " +
						callId + " Expected SeqNum " +
						callSeqNum +
						"; Received SeqNum " + seqNum );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}

		if( seqNumDifference < 0 )
		{
			/* Lower Sequence Number Receieved. */
			if( vxmlResp.getSentCount() >
				IVRPropManager.getInstance().getMaxSendAttempts() )
			{
				/* MaxSendAttempts reached. Print Exception */
				try
				{
					throw new Exception( "Exceeded max send attempt limit for call " + callId );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}

			// A difference of exactly -1 resends without tracing; anything older is also traced.
			if( seqNumDifference < -1 )
			{
				if( SvcMgrUtil.getSvcMgr().willTrace( 1L ) )
				SvcMgrUtil.trace( "CALL",
									"CALLGUID=" + callId +
									" Received a request with an old sequence number.  Resending latest VXML - " +
									" Expected SeqNum " +
									callSeqNum +
									"; Received SeqNum " + seqNum);
			}

			// Resend is chosen for any lower number, and the max-send-attempt check above only
			// prints and does not change this.
			bResend = true;
		}
		else
		{
			bResend = false;
		}

		return bResend;
	}

	
	/**
	 * Traces a media, ASR or TTS error and returns whether to resend, leaving that decision to the
	 * call's per-resource retry methods. Streaming media server errors, unlisted codes, and
	 * file-not-found on a non-RunScript response all return false.
	 */
	public boolean handle_Media_ASR_TTS_Servers( IVRCall inCall,
												 ErrCode errCode,
												 VXMLResponse resp )
	{
		String METHOD_NAME = "handle_Media_ASR_TTS_Servers";

		// The entry trace uses the _callId field from the last processed result, while the case
		// traces use the call passed in.
		if( SvcMgrUtil.getSvcMgr().willTrace( 2L ))
		SvcMgrUtil.trace( "METHOD_ENTRY",
							(new StringBuilder()).append("CALLGUID=").append(_callId).append(" Response Type=").append(resp.getType()).append(" errCode=").append(errCode).toString(),
							this,
							METHOD_NAME);

		boolean bResend = false;

		switch( errCode )
		{
			case MEDIA_FILE_NOT_FOUND:                     
				if( resp instanceof RunScriptResponse )
				{
					RunScriptResponse runScriptResp = (RunScriptResponse)resp;
					if( runScriptResp.getMediaLibraryType() == MediaLibraryType.ExtVXML )
					{
						// GetSpeech responses supply their own external VXML URL accessor.
						String strUrl = (runScriptResp instanceof GetSpeechResponse)
								? ((GetSpeechResponse)runScriptResp).getExternalVxmlURL()
								: runScriptResp.getExternalVxmlURL();
						SvcMgrUtil.trace("CALL",  "CALLGUID=" + inCall.getCallId() + " External VXML located at " +
													 strUrl + " resulted in a bad fetch (Client: " + "CVP-IVR" + ')');
					}
					else if( runScriptResp instanceof PlayDataResponse )
					{
						SvcMgrUtil.trace("CALL", "CALLGUID=" + inCall.getCallId() + " Media Fetch Error for one of the following URLs (Client: " + "CVP-IVR" + "):");
						// A play-data response may hold several URLs, so each is traced as a
						// possible failure.
						String[] urls = runScriptResp.getFinalURList();
						for( int i = 0; i < urls.length; i++ )
							SvcMgrUtil.trace("CALL", "CALLGUID=" + inCall.getCallId() + " Possible Media Fetch Error for URL=" + urls[i]);
					}
					else
					{
						String strUrl = runScriptResp.getFirstFinalURLFromList();
						SvcMgrUtil.trace("CALL", "CALLGUID=" + inCall.getCallId() + " Media Fetch Error for URL=" + strUrl + " (Client: " + "CVP-IVR" + ')');
					}

					// Retry is decided per media server name, so the call can track attempts for
					// each server.
					String _mediaServer = runScriptResp.getMediaServerName();

					bResend = inCall.shouldRetryMediaServer( _mediaServer );

				}
				break;
			case GENERAL_ASR_TTS:
				SvcMgrUtil.trace("CALL", "CALLGUID=" + inCall.getCallId() + " General ASR/TTS Error (Client: " + "CVP-IVR" + ')');
				bResend = inCall.shouldRetryASR();

				break;
			case MEDIA_RESOURCE_ASR :
				SvcMgrUtil.trace("CALL", "CALLGUID=" + inCall.getCallId() + " ASR Error:(" + errCode + ")\t(Client: " + "CVP-IVR" + ')');
				bResend = inCall.shouldRetryASR();
				break;
			case MEDIA_RESOURCE_TTS :
				SvcMgrUtil.trace("CALL", "CALLGUID=" + inCall.getCallId() + " TTS Error:(" + errCode + ") (Client: " + "CVP-IVR" + ')');
				bResend = inCall.shouldRetryTTS();
				break;
			case NO_RESOURCE_STREAMING_MEDIA_SERVER :
				SvcMgrUtil.trace("CALL", "CALLGUID=" + inCall.getCallId() + " RTSP Streaming Audio Error:(" + errCode + ") (Client: " + "CVP-IVR" + ')');
				break;
			default :
				break;
		}

		if( SvcMgrUtil.getSvcMgr().willTrace( 2L ) )
		SvcMgrUtil.trace( "METHOD_EXIT",
							"Returning bResend=" + bResend, this, METHOD_NAME );

		return bResend;
	}

	/**
	 * Logs one error line built from the error code in brackets, the call id, the DNIS when it is
	 * non-null, and the script name and config param in quotes.
	 */
	private void logRunScriptError( final ErrCode errorCode,
			final String callId,
			final RunScriptResponse rsResp )
	{
		StringBuilder sb = new StringBuilder( 256 );
		sb.append( "RunScript Error from " ).append( "CVP-IVR" )
				.append( " [" );
		sb.append( errorCode );
		sb.append( "] CALLGUID: " ).append( callId );
		if( rsResp.getCall().getDNIS() != null )
			sb.append( " DNIS=" ).append( rsResp.getCall().getDNIS() );
		sb.append( " {VRUScriptName: '" ).append( rsResp.getVruScriptName() );
		sb.append( "' ConfigParam: '" ).append( rsResp.getConfigParam() ).append(
				"'}" );

		SvcMgrUtil
				.getSvcMgr()
				.error( CVPLogMessages.IVR_CALL_ERROR,
						new Object[] { sb.toString() } );
	}
}
