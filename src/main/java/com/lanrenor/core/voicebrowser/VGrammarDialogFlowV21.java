package com.lanrenor.core.voicebrowser;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.core.vfc.util.vxml21.VGrammarV21;
import org.jdom.Element;
import org.jdom.Namespace;

public class VGrammarDialogFlowV21 extends VGrammarV21
{
	private static final long serialVersionUID = -193979358205797552L;
	
	//Default Constructor
	public VGrammarDialogFlowV21()
	{
		super();
		// setDefaults does nothing, so every constructor leaves the inherited defaults as they
		// are.
		this.setDefaults();
	}

	// Construct a VGrammarDialogFlowV21 with a VPreference
	protected VGrammarDialogFlowV21(VPreference pPreference)
	{
		super(pPreference);
		this.setDefaults();
	}

	protected VGrammarDialogFlowV21(VPreference pPreference, boolean pInLink)
	{
		super(pPreference,pInLink);
		this.setDefaults();
	}
	
	public VGrammar create(VPreference pPref)
		throws VException
	{
		return new VGrammarDialogFlowV21(pPref);
	}

	public VGrammar create(VPreference pPref, boolean pInlink)
		throws VException
	{
		return new VGrammarDialogFlowV21(pPref,pInlink);
	}

	/**
	 * Set any default parameter values
	 */
	private void setDefaults()
	{

	}
	
	/**
	 * Unlike the inherited rule, every item is tagged. An item with no field value sets the slot
	 * to its own keyword, and an empty language is left out.
	 */
	protected Element getXMLInlineSpeech() {

        Element rule = new Element("rule");

        if(speechRuleId == null)
          rule.setAttribute("id","ROOTVOICE");
        else
          rule.setAttribute("id",speechRuleId);

        // scope 2 is the private scope
        if(scope == 2)
           rule.setAttribute("scope","private");
        else
           rule.setAttribute("scope","public");

        Element oneOf = new Element("one-of");

        Element item = null;
        Element tag;

        // speechInputList must be non-null. addVXML calls this method only when it is set.
        int length = speechInputList.length;

        for (int i = 0; i < length; i++) {
        String keyword = speechInputList[i].getKeyword();
        String fieldValue = speechInputList[i].getKeywordFieldValue();
        String keywordWeight = speechInputList[i].getKeywordWeight();
        String itemLang = speechInputList[i].getLanguage();

            item = new Element("item");
            item.addContent(keyword);

            if(keywordWeight != null)
                item.setAttribute("weight",keywordWeight);

            if(itemLang != null && itemLang.length() > 0)
                item.setAttribute("lang", itemLang, Namespace.XML_NAMESPACE);

            // With slot "answer", keyword "yes" and no value, the tag is $.answer="yes";. With
            // value "1", it is $.answer="1";.
            if (fieldValue == null) {
            /* no value specified,  use $.VariableName = "keyword"; */
            tag = new Element("tag");
            tag.addContent("$." + slotName + "=\"" + keyword + "\";");
            item.addContent(tag);
            }
            else {
                /* Some codeGen value specified. */
                tag = new Element("tag");
                tag.addContent("$."+slotName + "=\""+fieldValue+"\";");
                item.addContent(tag);
            }

            // add the item to the one-of
            oneOf.addContent(item);
        }

        // add the one-of to the rule. 
        rule.addContent(oneOf);

        return rule;
    }

    /**
     * This builds an untagged link rule with keys separated by single spaces: "1234" gives "1 2 3
     * 4".
     */
    protected Element getXMLLinkDtmf() {
        Element rule = new Element("rule");

        // set the id & scope
        if(dtmfRuleId == null)
          rule.setAttribute("id","LINKDTMF");
        else
          rule.setAttribute("id",dtmfRuleId);

        // scope 2 is the private scope
        if(scope == 2)
           rule.setAttribute("scope","private");
        else
           rule.setAttribute("scope","public");

        Element oneOf = new Element("one-of");

        // create the dtmfInputElement array which will have a element for various dtmfsequences
        for (int i = 0; i < dtmfInputList.length; i++) {

            // create item element
            Element item = new Element("item");

            // create ( 1 2 3 4).... For a sequence of 1234
            StringBuffer dtmfSequenceTemp = new StringBuffer(100);
            // Get the dtmfSequence
            String dtmfSequence = dtmfInputList[i].getDtmfSequence();
            // The last key is appended outside the loop so that no trailing space is written. An
            // empty sequence throws StringIndexOutOfBoundsException at that append.
            int dtmfSequenceLength = dtmfSequence.length();

            // construct the grammar element
            for (int j = 0; j < dtmfSequenceLength - 1; j++) {
                dtmfSequenceTemp.append(dtmfSequence.charAt(j)).append(" ");
            }
            // except the last one. which doesn't end with a blank.
            dtmfSequenceTemp.append(dtmfSequence.charAt(dtmfSequenceLength - 1));
            item.addContent(dtmfSequenceTemp.toString().trim());

            // add the item to the one-of
            oneOf.addContent(item);
        }
        // add the one-of to the rule.
        rule.addContent(oneOf);
        return rule;
    }


    /**
     * puts a blank space before ever character in the string
     */

    private String addSpaces(String sequence) {
        StringBuffer dtmfSequence = new StringBuffer(50);
        int len = sequence.length();
        for(int i = 0; i< len; i++) {
            dtmfSequence.append(" ");
            dtmfSequence.append(sequence.charAt(i));
        }
        return dtmfSequence.toString().trim();
    }

    /**
	 * @return true if the grammar is empty
	 */
	public boolean isEmpty()
	{
		boolean isEmpty = true;

		if(dtmfFile != null || inlineDtmfString != null || inlineDtmfElement != null || dtmfInputList != null)
		{
			isEmpty = false;
		}

		return isEmpty;
	}
	
}
