/*
 * Groups the survey-level settings (welcome and thank-you text and audio, a hash type and a map of
 * option prompts) as a plain bean with no logic beyond getting and setting.
 */
package com.lanrenor.server.wxm;

import java.util.Map;

public class QuestionSetting {
	
	private String welcomeText;
	private String welcomeAudio;
	private String thankyouText;
	private String thankyouAudio;
	private String hashType;
	/**
	 * Maps strings to strings. The setter stores the caller's map itself rather than a copy, so
	 * later changes to that map show through the getter.
	 */
	private Map<String, String> optionPromptsMap;
	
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
	
	
}
