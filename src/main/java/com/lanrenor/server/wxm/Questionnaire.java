/*
 * Represents one filled-in survey: identifiers for the survey, call and user, when the response
 * was given and how long it took, whether the welcome step was completed, and the answered
 * questions as a list of Question. It also carries the same six welcome, thank-you, hash type and
 * option-prompt fields that QuestionSetting holds. Only id, restrictBySignature, responseDateTime,
 * responseDuration and responses are marked @Expose, so a Gson set to skip unannotated fields
 * writes those five, and each listed Question in turn contributes only its own exposed fields.
 */
package com.lanrenor.server.wxm;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Questionnaire implements Serializable{
	
	@Expose
	private String id;
	private String surveyName;
	private String callGuid;
	private String user;
	@Expose
	private String restrictBySignature;
	@Expose
	private String responseDateTime;
	/**
	 * As a primitive, this flag reads false until it is set.
	 */
	private boolean welcomeQuestionCompleted;
	private String welcomeText;
	private String welcomeAudio;
	private String thankyouText;
	private String thankyouAudio; 
	private String hashType;
	private Map<String, String> optionPromptsMap;
	@Expose
	private Long responseDuration;
	/**
	 * Stays null rather than empty until setResponses is called, so callers must handle a null
	 * list. The setter keeps the caller's list by reference. Sorting this list with
	 * Collections.sort orders the questions by sequence through Question.compareTo, and every
	 * entry then needs a non-null sequence.
	 */
	@Expose
	private List<Question> responses = null;
	
	
	public void setId(String id) {
		this.id = id;
	}
	public void setSurveyName(String surveyName) {
		this.surveyName = surveyName;
	}
	public void setCallGuid(String callGuid) {
		this.callGuid = callGuid;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public void setRestrictBySignature(String restrictBySignature) {
		this.restrictBySignature = restrictBySignature;
	}
	public void setResponseDateTime(String responseDateTime) {
		this.responseDateTime = responseDateTime;
	}
	public void setWelcomeQuestionCompleted(boolean welcomeQuestionCompleted) {
		this.welcomeQuestionCompleted = welcomeQuestionCompleted;
	}
	public void setWelcomeText(String welcomeText) {
		this.welcomeText = welcomeText;
	}
	public void setWelcomeAudio(String welcomeAudio) {
		this.welcomeAudio = welcomeAudio;
	}
	public void setThankyouText(String thankyouText) {
		this.thankyouText = thankyouText;
	}
	public void setThankyouAudio(String thankyouAudio) {
		this.thankyouAudio = thankyouAudio;
	}
	public void setHashType(String hashType) {
		this.hashType = hashType;
	}
	public void setOptionPromptsMap(Map<String, String> optionPromptsMap) {
		this.optionPromptsMap = optionPromptsMap;
	}
	public void setResponseDuration(Long responseDuration) {
		this.responseDuration = responseDuration;
	}
	public void setResponses(List<Question> responses) {
		this.responses = responses;
	}
	public String getId() {
		return id;
	}
	public String getSurveyName() {
		return surveyName;
	}
	public String getCallGuid() {
		return callGuid;
	}
	public String getUser() {
		return user;
	}
	public String getRestrictBySignature() {
		return restrictBySignature;
	}
	public String getResponseDateTime() {
		return responseDateTime;
	}
	public boolean isWelcomeQuestionCompleted() {
		return welcomeQuestionCompleted;
	}
	public String getWelcomeText() {
		return welcomeText;
	}
	public String getWelcomeAudio() {
		return welcomeAudio;
	}
	public String getThankyouText() {
		return thankyouText;
	}
	public String getThankyouAudio() {
		return thankyouAudio;
	}
	public String getHashType() {
		return hashType;
	}
	public Map<String, String> getOptionPromptsMap() {
		return optionPromptsMap;
	}
	public Long getResponseDuration() {
		return responseDuration;
	}
	public List<Question> getResponses() {
		return responses;
	}
	
	
	
	
}
