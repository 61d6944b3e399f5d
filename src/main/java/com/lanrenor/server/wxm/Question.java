/*
 * Holds one survey question together with the answer given to it: a number or text input alongside
 * display settings such as the prompt, digit regex, tags, audio and several flags. Identity rests
 * on questionId alone through equals and hashCode, while natural ordering follows sequence, so the
 * two can disagree. Only questionId, numberInput and textInput carry Gson's @Expose, so a Gson
 * built to exclude unannotated fields writes just those three.
 */
package com.lanrenor.server.wxm;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

public class Question implements Serializable , Comparable<Question>{
	
	@Expose
	private String questionId;
	private String questionText;
	private String optionPrompt;
	@Expose
	private Integer numberInput;
	@Expose
	private String textInput;
	private boolean isPrefill;
	private String digitRegex;
	private Integer sequence;
	private Set<String> questionTags;
	private String audio;
	private String multiSelect;
	private boolean isMultiLineText;
	private String displayType ;
	private boolean piiEnabled;
	private boolean isRetired ;
	
	
	
	/**
	 * Two questions are equal when their questionId strings match. questionId must be non-null on
	 * this instance or the call throws NullPointerException, while a null questionId on the other
	 * question just gives false.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		Question question = (Question) o;
		return questionId.equals(question.questionId);
	}

	/**
	 * Hashes the same single field that equals uses, so equal questions land in the same bucket;
	 * Objects.hash accepts a null questionId without throwing.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(questionId);
	}

	/**
	 * Orders by sequence ascending: sequence 2 against 5 gives a negative result, so 2 sorts
	 * first. Both sequences must be non-null. Two questions with the same sequence but different
	 * ids compare as 0, so a TreeSet keeps only one of them.
	 */
	@Override
	public int compareTo(Question q) {
		return this.getSequence().compareTo(q.getSequence());
	}
	
	

	public String getQuestionId() {
		return questionId;
	}
	public String getQuestionText() {
		return questionText;
	}
	public String getOptionPrompt() {
		return optionPrompt;
	}
	public Integer getNumberInput() {
		return numberInput;
	}
	public String getTextInput() {
		return textInput;
	}
	public boolean isPrefill() {
		return isPrefill;
	}
	public String getDigitRegex() {
		return digitRegex;
	}
	public Integer getSequence() {
		return sequence;
	}
	public Set<String> getQuestionTags() {
		return questionTags;
	}

	public String getAudio() {
		return audio;
	}

	public String getMultiSelect() {
		return multiSelect;
	}

	public boolean isMultiLineText() {
		return isMultiLineText;
	}

	public String getDisplayType() {
		return displayType;
	}

	public boolean isPiiEnabled() {
		return piiEnabled;
	}

	public boolean isRetired() {
		return isRetired;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	public void setOptionPrompt(String optionPrompt) {
		this.optionPrompt = optionPrompt;
	}

	public void setNumberInput(Integer numberInput) {
		this.numberInput = numberInput;
	}

	public void setTextInput(String textInput) {
		this.textInput = textInput;
	}

	public void setPrefill(boolean isPrefill) {
		this.isPrefill = isPrefill;
	}

	public void setDigitRegex(String digitRegex) {
		this.digitRegex = digitRegex;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public void setQuestionTags(Set<String> questionTags) {
		this.questionTags = questionTags;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public void setMultiSelect(String multiSelect) {
		this.multiSelect = multiSelect;
	}

	public void setMultiLineText(boolean isMultiLineText) {
		this.isMultiLineText = isMultiLineText;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public void setPiiEnabled(boolean piiEnabled) {
		this.piiEnabled = piiEnabled;
	}

	public void setRetired(boolean isRetired) {
		this.isRetired = isRetired;
	}

	
	

}
