/*
 * Loads a survey's questions and settings through WxmRestClient, turns the JSON replies into
 * Questionnaire, Question and QuestionSetting objects, and posts the collected answers back as
 * JSON. Each fetch uses the token-taking client call when an auth token is non-blank and the plain
 * call otherwise. Parsing prefers the entry under translated for the caller's language and falls
 * back to the top-level value. It builds audio links from the client's base audio URL plus the
 * survey user, and derives a DTMF regex for each asked question from its display type and
 * multiSelect range. All members are static and share no state; submitSurveyAnswers expects a
 * questionnaire whose response duration still holds a start time.
 */
package com.lanrenor.server.wxm;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.cisco.cvp.ivr.WxmRestClient;
import com.cisco.cvp.serviceability.CVPLogMessages;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;

public class WxmService {

	/**
	 * The questions are parsed with getQuestionnairefromJson for the given language. A null
	 * response is logged and then thrown as an Exception, so callers never get a questionnaire
	 * built from nothing.
	 */
	public static Questionnaire getQuestionnare(String surveyName, String authToken,String lanuage) throws Exception {
		Object questionnareResponse = null;
		if(StringUtils.isNotBlank(authToken)) {
			questionnareResponse = WxmRestClient.getInstance().getSurveyQuestion(surveyName,authToken);
		} else {
			questionnareResponse = WxmRestClient.getInstance().getSurveyQuestion(surveyName);
		}
		if(null == questionnareResponse) {
			SvcMgrUtil.getSvcMgr().error(CVPLogMessages.VXML_CALL_ERROR,new Object[]{"Questionnare response is null for surveyname= : "+surveyName});
			throw new Exception("Questionnare response is null for surveyname="+surveyName);
		}
		Questionnaire questionnaire = getQuestionnairefromJson(questionnareResponse.toString(),lanuage);
		return questionnaire;
	}
	
	/**
	 * The raw response's toString() is returned as is, so a null response ends in a
	 * NullPointerException rather than a logged error.
	 */
	public static String getSurveyToken(String surveyName, String authToken) throws Exception {
		Object surveyTokenResponse = null;
		if(StringUtils.isNotBlank(authToken)) {
			surveyTokenResponse = WxmRestClient.getInstance().getSurveyToken(surveyName,authToken);
		} else {
			surveyTokenResponse = WxmRestClient.getInstance().getSurveyToken(surveyName);
		}
		return surveyTokenResponse.toString();
	}
	
	/**
	 * Any failure, from the REST call through JSON parsing (including a settings object with no
	 * default welcomeText key), is logged and turned into a null return, so callers must check for
	 * null.
	 */
	public static QuestionSetting getQuestionSettingsForMigratedAccount(String surveyName, String authToken, String language, String user) {
		try {
			Object questionSettingResponse = null;
			if(StringUtils.isNotBlank(authToken)) {
				questionSettingResponse = WxmRestClient.getInstance().getQuestionnaireSettings(surveyName,authToken);
			} else {
				questionSettingResponse = WxmRestClient.getInstance().getQuestionnaireSettings(surveyName);
			}
			QuestionSetting questionSetting = getQuestionSettingFromJsonForMigratedAccount(questionSettingResponse.toString(), language, user);
			return questionSetting;
		}catch(Exception ex) {
			SvcMgrUtil.getSvcMgr().error(CVPLogMessages.VXML_CALL_ERROR,new Object[]{"Exception while parsing question settings : ",ex});
			return null;
		}
	}


	/**
	 * Returns the client's config value unchanged; on any exception it logs and returns an empty
	 * string instead of null.
	 */
	public static String getDeploymentId() {
		try {
			return WxmRestClient.getInstance().getWxmConfig();
		}
		catch(Exception ex){
			SvcMgrUtil.getSvcMgr().error(CVPLogMessages.VXML_CALL_ERROR,new Object[]{"An Exception Occurred While retrieving getDeploymentId : ",ex});
			return "";
		}		
	}
	
	/**
	 * Returns the client's submit result, or null when no non-prefill question was answered or any
	 * step threw. Prefill entries count neither as answered nor as unanswered, so they are always
	 * kept and sent.
	 */
	public static Object submitSurveyAnswers(Questionnaire questionnaire) {
		try {
			if(getAnsCount(questionnaire) > 0)
			{
				if(getUnansCount(questionnaire) > 0)
				{
					// Runs only when at least one real question is empty, and it mutates the
					// questionnaire's own response list before serialization.
					WxmService.discardEmptyQuestions(questionnaire);
				}
				// The stored duration is read as a start time in epoch milliseconds and replaced
				// by whole elapsed seconds; e.g. a start 95,400 ms before now gives 95.
				questionnaire.setResponseDuration((System.currentTimeMillis() - questionnaire.getResponseDuration()) / 1000);
				String json = getQuestionnareJson(questionnaire);
				return WxmRestClient.getInstance().submitwxmAnswers(json.getBytes(StandardCharsets.UTF_8),"application/json",questionnaire.getId(),questionnaire.getCallGuid(),questionnaire.getSurveyName());
			}
			else
			{
				SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO,new Object[]{"Question answered by user is 0"});
			}
		}
		catch(Exception ex) {
			SvcMgrUtil.getSvcMgr().error(CVPLogMessages.VXML_CALL_ERROR,new Object[]{"An Exception Occurred While submitting partial response to wxm : ",ex});
		}
		return null;
	}
	//remove empty questions
	public static void discardEmptyQuestions(Questionnaire questionnaire)
	{
		// An entry is kept if it has a number, non-blank text, or is prefill; removeIf needs the
		// response list to be modifiable.
		questionnaire.getResponses().removeIf(q -> ((q.getNumberInput() == null) && (StringUtils.isBlank(q.getTextInput())) && !q.isPrefill()));
	}
	//get the count of answered questions
	public static int getAnsCount(Questionnaire questionnaire)
	{
		// Among non-prefill entries this is the exact complement of getUnansCount, so the two
		// counts add up to the number of non-prefill responses.
		return (int) questionnaire.getResponses().stream().filter(question -> (question.getNumberInput() != null || StringUtils.isNotBlank(question.getTextInput())) && !question.isPrefill()).count();
	}
	//get the count of unanswered questions
	public static int getUnansCount(Questionnaire questionnaire)
	{
		return (int) questionnaire.getResponses().stream().filter(question -> (question.getNumberInput() == null) && (StringUtils.isBlank(question.getTextInput())) && !question.isPrefill()).count();
	}
	// get the questionnare json
	public static String getQuestionnareJson(Questionnaire questionnaire)
	{
		// Only fields marked @Expose reach the submitted JSON; anything without the annotation is
		// left out.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		return gson.toJson(questionnaire);

	}

	protected static String getSurveyTokenfromJson(String response) throws Exception {
		// Expects a JSON object with an id member; a missing id throws NullPointerException.
		JsonElement jelement = new JsonParser().parse(response);
		return jelement.getAsJsonObject().get("id").getAsString();
	}
	
	private static String getAudioUrl(String user) {
		try {
			// The trailing slash lets file names be appended directly, e.g. base + user + "/" +
			// file; on failure it logs and returns null.
			return WxmRestClient.getInstance().getAudioUrl() + user + "/";
		}
		catch(Exception ex)
		{
			SvcMgrUtil.getSvcMgr().error(CVPLogMessages.VXML_CALL_ERROR,new Object[]{"An Exception Occurred While retrieving audio url : ",ex});
			return null;
		}
		
	}
	protected static QuestionSetting getQuestionSettingFromJsonForMigratedAccount(String settings, String language, String user){
		// The settings body must be a JSON object; an array or primitive throws
		// IllegalStateException, which getQuestionSettingsForMigratedAccount catches.
		JsonElement jelement = new JsonParser().parse(settings);
		JsonObject jsonObject = jelement.getAsJsonObject();
		return getQuestionSettingFromJsonObject(jsonObject, language,user);
	}

	protected static QuestionSetting getQuestionSettingFromJsonObject(JsonObject setting, String language, String user) {
		
		QuestionSetting questionSetting = new QuestionSetting();
		questionSetting.setWelcomeText(getWelcomeTextAudio(setting, "welcomeText", language));
		questionSetting.setThankyouText(getWelcomeTextAudio(setting, "thankyouText", language));
		
		String welcomeaudio = getWelcomeTextAudio(setting, "welcomeAudio", language);
		String thankyouAudio = getWelcomeTextAudio(setting, "thankyouAudio", language);
		
		// Blank audio names leave the audio unset; each non-blank one triggers its own
		// getAudioUrl(user) call.
		if(StringUtils.isNotBlank(welcomeaudio))
		{
			questionSetting.setWelcomeAudio(getAudioUrl(user)+welcomeaudio);
		}
		if(StringUtils.isNotBlank(thankyouAudio))
		{
			questionSetting.setThankyouAudio(getAudioUrl(user)+thankyouAudio);
		}
		questionSetting.setHashType(getHashType(setting));
		Map<String, String> optionPromptMap = getSettingsOptionPrompt(setting, language);
		questionSetting.setOptionPromptsMap(optionPromptMap);
		return questionSetting;
	}
	
	private static String getHashType(JsonObject jsonObject)
	{
		try
		{
			// A missing or JSON-null hashPIIBy makes the lookup throw, which is mapped to null.
			return jsonObject.get("hashPIIBy").getAsString();
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	private static String getWelcomeTextAudio(JsonObject jsonObject, String type, String language)
	{
		// use the translated value for the language if present, otherwise the default value
		try {
			// The translated branch runs only when translated exists, is not JSON null and
			// language is non-blank. If translated is absent, lacks the language or lacks the type
			// key, the thrown exception sends control to the catch, which returns the top-level
			// value.
			if(!jsonObject.get("translated").isJsonNull() && StringUtils.isNotBlank(language)) {
				JsonElement jlement = jsonObject.get("translated").getAsJsonObject().get(language);
				JsonObject languageJsonObject = jlement.getAsJsonObject();
				return languageJsonObject.get(type).getAsString();			
			}
		}
		catch(Exception ex) {
			if(!jsonObject.get(type).isJsonNull()) {
				return jsonObject.get(type).getAsString();
			}
		}
		// Reached when translation was skipped; a JSON-null default yields null, while a missing
		// default key throws NullPointerException out of this method.
		if(!jsonObject.get(type).isJsonNull()) {
			return jsonObject.get(type).getAsString();
		}
		return null;
	}
	
	
	public static Questionnaire getQuestionnairefromJson(String response, String language) throws Exception {
		// The response must be a JSON array. An entry becomes a Question only if it is prefill
		// (staffFill true) or passes isQuestion; other entries are skipped.
		JsonElement jelement = new JsonParser().parse(response);
		
		JsonArray jarray = jelement.getAsJsonArray();
		Questionnaire questionnaire = new Questionnaire();
		
		List<Question> responses = new ArrayList<Question>();
		for(int i=0;i<jarray.size();i++) {
			JsonObject jsonObject = jarray.get(i).getAsJsonObject();
			
			boolean isPrefill = isPrefill(jsonObject);
			boolean isQuestion = isQuestion(jsonObject);
			
			// The first entry with a readable user sets the questionnaire user, which is then used
			// to build audio URLs for that entry and later ones.
			if(StringUtils.isBlank(questionnaire.getUser()))
			{
				questionnaire.setUser(getUser(jsonObject));
			}
			if(isPrefill||isQuestion(jsonObject)) {
				Question question = new Question();
				// Included entries must carry id and displayType, and asked questions also
				// sequence and text; a missing one throws out of this method.
				question.setQuestionId(jsonObject.get("id").getAsString());
				question.setPrefill(isPrefill);
				question.setDisplayType(jsonObject.get("displayType").getAsString());
				question.setPiiEnabled(isPiiEnabled(jsonObject));
				question.setRetired(isRetired(jsonObject));
				if(isQuestion)
				{
					question.setSequence(jsonObject.get("sequence").getAsInt());
					Pair<String, String> textandAudio = getQuestionText(jsonObject, language, questionnaire.getUser());
					question.setQuestionText(textandAudio.getKey());
					question.setAudio(textandAudio.getValue());
					question.setMultiSelect(getMultiSelect(jsonObject));
					question.setMultiLineText(isMultilineText(jsonObject));
					question.setDigitRegex(getDtmfGramar(question.getDisplayType(), question.getMultiSelect()));
					question.setOptionPrompt(getOptionPrompts(jsonObject, language));
				}
				else
				{
					// Prefill entries get no prompt or grammar, only tags, and the largest int as
					// their sequence.
					question.setSequence(Integer.MAX_VALUE);
					question.setQuestionTags(getQuestionTags(jsonObject));
				}
				responses.add(question);
			}
		}
		// Retired entries are parsed, then dropped before sorting by Question's own ordering.
		responses.removeIf(q -> (q.isRetired()));
		Collections.sort(responses);
		questionnaire.setResponses(responses);
		
		return questionnaire;
	}
	
	private static String getDtmfGramar(String displayType, String multiSelect)
	{
		// Star-5 accepts one key from 1 to 5, scale with a multiSelect such as "0-10" gets a range
		// regex, and every other type accepts one digit.
		if("Star-5".equalsIgnoreCase(displayType))
		{
			return "^([1-5])$";
		}
		else if("scale".equalsIgnoreCase(displayType))
		{
			if(StringUtils.isEmpty(multiSelect))
			{
				return "\\d";
			}
			else
			{
				// A multiSelect without a dash or with non-numeric bounds throws here, and the
				// exception leaves getQuestionnairefromJson.
				return getDtmfRegex(Integer.parseInt(multiSelect.split("-")[0]),Integer.parseInt(multiSelect.split("-")[1]));
			}
		}
		else
		{
			return "\\d";
		}
	}
	
	private static String getAudioUrl(JsonObject jsonObject, String user)
	{
		try
		{
			// A JSON-null audio yields null; a missing audio key, or a failed base URL lookup
			// (StringBuilder rejects null), throws and also yields null.
			if(jsonObject.get("audio").isJsonNull())
			{
				return null;
			}
			StringBuilder sb = new StringBuilder(getAudioUrl(user));
			sb.append(jsonObject.get("audio").getAsString());
			return sb.toString();
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	//if question is prefill
	private static boolean isPrefill(JsonObject jsonObject)
	{
		// A missing or non-boolean staffFill counts as not prefill.
		try
		{
			if(jsonObject.get("staffFill").getAsBoolean())
				return true;
			else
				return false;
		}
		catch(Exception ex)
		{
			return false;
		}
	}

	//is	 question retired
		private static boolean isRetired(JsonObject jsonObject)
		{
			// An absent or unreadable isRetired counts as active.
			try
			{
				return jsonObject.get("isRetired").getAsBoolean();
			}
			catch(Exception ex)
			{
				return false;
			}
		}
	//get	 user for audio url
		private static String getUser(JsonObject jsonObject)
		{
			// Returns null when user is absent or not a string.
			try
			{
				return jsonObject.get("user").getAsString();
			}
			catch(Exception ex)
			{
				return null;
			}
		}
		
	private static boolean isPiiEnabled(JsonObject jsonObject)
	{
		try
		{
			// True only when piiSettings is an object whose piiType equals "hash", ignoring case,
			// and whose isPII is true; anything absent or malformed gives false.
			JsonElement piiSettings = jsonObject.get("piiSettings");
			if(piiSettings.isJsonNull() || !piiSettings.getAsJsonObject().get("piiType").getAsString().equalsIgnoreCase("hash"))
			{
				return false;
			}
			else
			{
				return piiSettings.getAsJsonObject().get("isPII").getAsBoolean();
			}
			
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	//if question is neither prefilled nor api filled and of a supported display type
	private static boolean isQuestion(JsonObject jsonObject)
	{
		try
		{
			// A missing apiFill, or a missing staffFill when apiFill is false, throws and makes
			// the entry not a question. Display types match ignoring case, so "scale" and "Scale"
			// both qualify.
			if(jsonObject.get("apiFill").getAsBoolean()||jsonObject.get("staffFill").getAsBoolean())
			{
				return false;
			}
			else
			{
				if("Scale".equalsIgnoreCase(jsonObject.get("displayType").getAsString()) 
						|| "Star-5".equalsIgnoreCase(jsonObject.get("displayType").getAsString())
						|| "MultilineText".equalsIgnoreCase(jsonObject.get("displayType").getAsString()))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	//is question of type multiline
	private static boolean isMultilineText(JsonObject jsonObject)
	{
		try
		{
			if("MultilineText".equalsIgnoreCase(jsonObject.get("displayType").getAsString()))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	// get question tags
	private static Set<String> getQuestionTags(JsonObject jsonObject)
	{
		// Tags read before a bad element are kept, e.g. ["a","b",{}] yields {a, b}; a missing
		// questionTags yields an empty set, and duplicates collapse.
		Set<String> questionTagList = new HashSet<String>();

		try
		{
			JsonArray tagsJsonArray = jsonObject.get("questionTags").getAsJsonArray();

			for (int index = 0; index < tagsJsonArray.size(); index++) 
			{
				questionTagList.add(tagsJsonArray.get(index).getAsString());
			}
			return questionTagList;
		}
		catch(Exception ex)
		{
			return questionTagList;
		}
	}
	
	// get multi select string
	private static String getMultiSelect(JsonObject jsonObject)
	{
		try {
			// Only the first element is used, e.g. ["1-10"] gives "1-10"; a missing key is logged
			// as an error and, like JSON null or an empty array, gives null.
			if(!jsonObject.get("multiSelect").isJsonNull()) {
				if(jsonObject.get("multiSelect").getAsJsonArray().size()>0) {
					return jsonObject.get("multiSelect").getAsJsonArray().get(0).getAsString();
				}
			}
		
		}
		catch(Exception ex)
		{
			SvcMgrUtil.getSvcMgr().error(CVPLogMessages.VXML_CALL_ERROR,new Object[]{"An Exception Occurred While retrieving multiselect : ",ex});
			
		}
		return null;
	}
	
	//get question text and audio
	private static Pair<String, String> getQuestionText(JsonObject jsonObject, String languageCode, String user )
	{
		String text = null;
		String audio = null;
		Pair<String, String> textAudioPair = null;
		
		try {
			// Text and audio come from the same source, either the language's translated object or
			// the top-level entry. Any failure on the translated path is logged at info level and
			// falls back, and the top-level text must exist or this throws.
			if(!jsonObject.get("translated").isJsonNull() && StringUtils.isNotBlank(languageCode)) {
				JsonElement jlement = jsonObject.get("translated").getAsJsonObject().get(languageCode);
				JsonObject questionJsonObject = jlement.getAsJsonObject();
				text = questionJsonObject.get("text").getAsString();
				audio = getAudioUrl(questionJsonObject, user);
				textAudioPair = new Pair<>(text, audio);
				return textAudioPair;
			}
			
		}
		catch(Exception ex) {
			SvcMgrUtil.getSvcMgr().info(CVPLogMessages.VXML_INFO,new Object[]{"fallback to default language"});
		}
		text = jsonObject.get("text").getAsString();
		audio = getAudioUrl(jsonObject, user);
		textAudioPair = new Pair<>(text, audio);
		return textAudioPair;
		
	}

	private static String getOptionPrompts(JsonObject jsonObject, String languageCode){

		// Never returns null: the translated optionPrompt wins, then the top-level one, and an
		// empty string when neither is readable.
		String optionPrompt = "";
		try {
			optionPrompt = jsonObject.get("translated").getAsJsonObject().get(languageCode).getAsJsonObject().get("optionPrompt").getAsString();
		}
		catch(Exception ex) {
			try {
				if(!jsonObject.get("optionPrompt").isJsonNull()) {
					optionPrompt =jsonObject.get("optionPrompt").getAsString();
				}	
			}
			catch (Exception exc) {
				optionPrompt = "";
			}

		}
		return optionPrompt;

	}
	protected static Map<String, String> getSettingsOptionPrompt(JsonObject settings, String languageCode) {
		// Returns null, not an empty map, when neither the translated nor the top-level
		// optionPrompts object can be read.
		Map<String, String> optionPromptMap = null;
		try {
			// getOptionPromptsMap throws if either key is missing, so a translated object lacking
			// scale falls back to the whole top-level map; the two are never merged.
			JsonObject opJsonObject = settings.get("translated").getAsJsonObject().get(languageCode).getAsJsonObject()
					.get("optionPrompts").getAsJsonObject();
			optionPromptMap= getOptionPromptsMap(opJsonObject);
		}catch(Exception ex) {
			
			try {
				JsonObject opJsonObject = settings.get("optionPrompts").getAsJsonObject();
				optionPromptMap= getOptionPromptsMap(opJsonObject);
			}
			catch(Exception exc) {
				optionPromptMap = null;
			}
		}
		
		return optionPromptMap;

	}

	private static Map<String, String> getOptionPromptsMap(JsonObject optionPromptsJsonObject) {
		// Both star-5 and scale keys must be present, since a missing one throws
		// NullPointerException; JSON-null values are left out of the map.
		Map<String, String> optionPromptMap = new HashMap<String,String>();
		if(!optionPromptsJsonObject.get("star-5").isJsonNull()) {
			optionPromptMap.put("star-5", optionPromptsJsonObject.get("star-5").getAsString());
		}
		if(!optionPromptsJsonObject.get("scale").isJsonNull()) {
			optionPromptMap.put("scale", optionPromptsJsonObject.get("scale").getAsString());
		}
		return optionPromptMap;

	}
	private static String getDtmfRegex(int min, int max) {
		// Builds an anchored alternation from the parts of getPartition; e.g. 5-35 gives 5-9,
		// 10-29 and 30-35, and so ^([5-9]|[1-2][0-9]|[3-3][0-5])$.
		StringBuilder grammer = new StringBuilder("^(");
		try {
			Set<String> strings = getPartition(min, max);
			for(String str: strings) {
				String[] st = str.split("-");

				// A one-digit part becomes one bracket with no "|" before it; a two-digit part
				// starts with "|" and gets one bracket for the tens digit and one for the units
				// digit.
				if(st[0].toCharArray().length == 1) {
					grammer.append("[").append(st[0]).append("-").append(st[1]).append("]");
				}
				else {
					grammer.append("|").append("[").append(st[0].charAt(0)).append("-").append(st[1].charAt(0)).append("]");
					grammer.append("[").append(st[0].charAt(1)).append("-").append(st[1].charAt(1)).append("]");
				}
			}
			grammer.append(")$");
			return grammer.toString();
		}
		catch(Exception ex) {
			// Any exception falls back to the single-digit grammar.
			return "\\d";
		}


	}

	private static Set<String> getPartition(int min, int max) {
		// Splits min..max into a low part ending before the next multiple of ten, a span of whole
		// tens, and a last part from max's own ten up to max. Any max below 10 gives the single
		// part min-max.
		int maxUsed = max;
		Set<String> list = new LinkedHashSet<String>();
		if (max < 10)
		{
			list.add(String.format("%s-%s", String.valueOf(min), String.valueOf(max)));
			return list;
		}
		// The last value before max's own ten, e.g. 9 for max 10 and 29 for max 35.
		int maxUpTill = (max / 10) * 10 - 1;
		maxUsed = getTempMax(min, max) - 1;
		list.add(String.format("%s-%s", String.valueOf(min), String.valueOf(maxUsed)));
		// ++maxUsed turns the low part's end into the middle span's start; the span is added only
		// when that start is below maxUpTill. For 0-10 the start 10 exceeds 9, so the parts are
		// 0-9 and 10-10.
		if (maxUpTill > ++maxUsed)
		{
			list.add(String.format("%s-%s", maxUsed, String.valueOf(maxUpTill)));
		}
		// Adds the last part from max's own ten up to max, e.g. 30-35 for 5-35.
		if (maxUpTill > min)
		{
			list.add(String.format("%s-%s", String.valueOf(maxUpTill + 1), max));
		}
		return list;
	}

	/**
	 * Returns the exclusive end of the first part: 10 when min is 0, otherwise the next multiple
	 * of ten above min, or max + 1 if that would pass max; e.g. min 5 and max 35 give 10, and min
	 * 12 and max 15 give 16.
	 */
	private static int getTempMax(int min, int max) {

		//if first number is zero
		if (min == 0)
			return 10;

		int len = min / 10 + 1;
		if (len * 10 > max)
		{
			return max + 1; // max lies within the first range
		}
		else
		{
			return len * 10;
		}
	}
}
