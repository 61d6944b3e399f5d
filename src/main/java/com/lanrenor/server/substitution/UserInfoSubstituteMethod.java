/*
 * Resolves a user_info substitution element into a value about the current caller. init reads the
 * first child element, keeps its tag name as the kind of info, and for demographic, account_info
 * and ani_info checks the type attribute against a fixed set of names; a user_date_time child is
 * handed to a nested UserDateTimeSubstituteMethod. invoke then uses the stored fields to pick a
 * User getter, an ANI query on UserAPIFacade, or the nested method, and getDescription turns the
 * same fields into readable text. init must succeed before invoke or getDescription is called.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.user.User;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * The parsed configuration lives in instance fields, so an instance describes one element at a
 * time and each init call replaces what an earlier call stored.
 */
public class UserInfoSubstituteMethod implements SubstituteMethod{
    // tags
    private static final  String USER_INFO   = "user_info";
    private static final  String ANI_INFO    = "ani_info";
    private static final  String ACCOUNT_INFO = "account_info";
    private static final  String DEMOGRAPHIC = "demographic";
    private static final  String ANI_MAPS    = "called_from_ani";

    // user_info attributes
    private static final  String TYPE      = "type";         //ANI_INFO, ACCOUNT_INFO, DEMOGRAPHIC

    // demographic
    private static final  String NAME      = "name";
    private static final  String BIRTHDAY  = "birthday";
    private static final  String ZIPCODE   = "zipcode";
    private static final  String GENDER    = "gender";
    private static final  String SSN       = "ssn";
    private static final  String COUNTRY   = "country";
    private static final  String LANGUAGE  = "language";
    private static final  String CUSTOM1   = "custom1";
    private static final  String CUSTOM2   = "custom2";
    private static final  String CUSTOM3   = "custom3";
    private static final  String CUSTOM4   = "custom4";

    // account_info
    private static final  String ACCOUNT_NUM   = "account_number";
    private static final  String EXTERNAL_UID  = "external_uid";
    private static final  String PIN           = "pin";

    // ani_info
    private static final  String FIRST    = "first";
    /**
     * The num_diff type maps to getNumDiffUserANIs in invoke.
     */
    private static final  String NUM_ANIS = "num_diff";

    // error messages
    private static final  String NO_SUCH_DEMOGRAPHIC      = "Invalid user info demographic specified. Please double check the type attribute and see the documentation";
    private static final  String NO_SUCH_ACCOUNTINFO      = "Invalid user account info specified. Please double check the type attribute and see the documentation";
    private static final  String NO_SUCH_USERINFO         = "Invalid user info specified. Please double check the type attribute and see the documentation";
    private static final  String NO_ADAPTER_FOR_DATE_TIME = "Couldnt find adapter for user date time.";
    private static final  String NO_SUCH_ANIINFO          = "Invalid user ani info specified. Please double check the type attribute and see the documentation";
    /**
     * Thrown alone when invoke finds no usable state, and with a suffix when init sees an element
     * with no child elements.
     */
    private static final  String IMPROPER_INIT            = "A user data substitution was improperly initialized. ";

    // members variables
    private String     typeOfInfo;
    /**
     * demographic, accountInfo and aniInfo are each set only when typeOfInfo names their tag, and
     * hold an attribute value that init has already checked.
     */
    private String     demographic;
    private String     accountInfo;
    private String     aniInfo;
    private String     elementName;
    /**
     * Non-null only when the child tag was user_date_time; it holds that child's parsed settings
     * and serves invoke and getDescription.
     */
    private UserDateTimeSubstituteMethod uds;

    public String getTagName()
    {
        return USER_INFO;
    }

    /**
     * Parses the element once, so that invoke can pick a branch from plain string fields without
     * touching XML again. Each error is a LanrenorException whose message ends with the rejected
     * value.
     */
    public void init(Element e) throws LanrenorException
    {
        // initialize the variables
        typeOfInfo  = null;
        demographic = null;
        elementName = null;
        accountInfo = null;
        aniInfo     = null;
        uds         = null;
        // Only the first entry of the child-element list is read; any later children are ignored.
        ArrayList  clist            = XmlAccessUtil.getAllElementChildTags(e);
        Element     child = null;

        if (clist.size() > 0)
        {
            child        = (Element) clist.get(0);
            typeOfInfo   = child.getTagName();
            // An empty tag name would match no branch, so it is rejected here with the user-info
            // message.
            if (typeOfInfo == null || typeOfInfo.equals("")) // no data
                throw new LanrenorException(NO_SUCH_USERINFO + ":" + typeOfInfo);
            else // data
            {
                // this node was a demographic node - get name of demographic
                if (typeOfInfo.equals(DEMOGRAPHIC))
                {
                    // Element.getAttribute returns an empty string when the attribute is absent,
                    // so the empty check also catches a missing type attribute.
                    demographic = child.getAttribute(TYPE);
                    if (demographic == null || demographic.equals("")) // check if no data for demographic
                         throw new LanrenorException(NO_SUCH_DEMOGRAPHIC + ":" + demographic);
                    else // not null or empty
                    {
                        // Accepts only the eleven names that invoke maps to User getters; for
                        // example type="ssn" passes, while type="email" throws with a message
                        // ending in ":email".
                        if (!NAME.equals(demographic)
                         && !BIRTHDAY.equals(demographic)
                         && !ZIPCODE.equals(demographic)
                         && !GENDER.equals(demographic)
                         && !SSN.equals(demographic)
                         && !COUNTRY.equals(demographic)
                         && !LANGUAGE.equals(demographic)
                         && !CUSTOM1.equals(demographic)
                         && !CUSTOM2.equals(demographic)
                         && !CUSTOM3.equals(demographic)
                         && !CUSTOM4.equals(demographic))
                        {
                            throw new LanrenorException(
                                NO_SUCH_DEMOGRAPHIC + ":" + demographic);
                        }
                    }
                }
                // this node was an account info node - get type of account info
                if (typeOfInfo.equals(ACCOUNT_INFO))
                {
                    // Same pattern as the demographic branch: a missing attribute gives an empty
                    // string, which is rejected before the name check.
                    accountInfo = child.getAttribute(TYPE);
                    if (accountInfo == null || accountInfo.equals("")) // check if no data for account_info
                         throw new LanrenorException(NO_SUCH_ACCOUNTINFO + ":" + accountInfo);
                    else // not null or empty
                    {
                        if (!PIN.equals(accountInfo)
                          && !ACCOUNT_NUM.equals(accountInfo)
                          && !EXTERNAL_UID.equals(accountInfo))
                            throw new LanrenorException(NO_SUCH_ACCOUNTINFO + ":" + accountInfo);
                    }
                }
                // this node was an ani node - get type
                if (typeOfInfo.equals(ANI_INFO))
                {
                    aniInfo = child.getAttribute(TYPE);
                    if (aniInfo == null || aniInfo.equals("")) // check if no data for ani_info
                        throw new LanrenorException(NO_SUCH_ANIINFO + ":" + aniInfo);
                    else // not null or empty
                    {
                        // first and num_diff are the only ani types that invoke can answer.
                        if (!FIRST.equals(aniInfo) && !NUM_ANIS.equals(aniInfo))
                            throw new LanrenorException(NO_SUCH_ANIINFO + ":" + aniInfo);
                    }
                }
                // this node was an ani maps node - no data
                if (typeOfInfo.equals(ANI_MAPS))
                {
                }
                // this node was a date time node - hand over to UserDateTimeSubstituteMethod
                if (typeOfInfo.equals("user_date_time"))
                {
                    // The nested method parses the child itself, so any exception from its init
                    // propagates out of this init.
                    uds = new UserDateTimeSubstituteMethod();
                    uds.init(child);
                }
            }
        }
        else
        {
            // An element with no child elements says nothing about which data to fetch, so init
            // fails at once.
            throw new LanrenorException(IMPROPER_INIT + " Type of data must be specified");
        }
    }

    /**
     * Picks a branch by typeOfInfo and then by the validated subtype. Since init only stores
     * accepted names, each trailing else that throws is reached only if the fields hold values
     * init would have rejected.
     */
    public Object invoke(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException
    {
        if (typeOfInfo == null)
            throw new LanrenorException(IMPROPER_INIT);
        else
        {
            if (typeOfInfo.equals(DEMOGRAPHIC))
            {
                // The User is fetched only for the demographic and account branches; the ANI
                // branches ask the facade directly.
                User user = uaf.getUser();
                if (NAME.equals(demographic))
                    return  user.getName();
                else if (BIRTHDAY.equals(demographic))
                    return user.getBirthday();
                else if (ZIPCODE.equals(demographic))
                    return user.getZipcode();
                else if (GENDER.equals(demographic))
                    return user.getGender();
                else if (SSN.equals(demographic))
                    return user.getSocialSecurity();
                else if (COUNTRY.equals(demographic))
                    return user.getCountry();
                else if (LANGUAGE.equals(demographic))
                    return user.getLanguage();
                else if (CUSTOM1.equals(demographic))
                    return user.getCustom1();
                else if (CUSTOM2.equals(demographic))
                    return user.getCustom2();
                else if (CUSTOM3.equals(demographic))
                    return user.getCustom3();
                else if (CUSTOM4.equals(demographic))
                    return user.getCustom4();
                else // this should never happen, but just incase
                    throw new LanrenorException(NO_SUCH_DEMOGRAPHIC + ":" + demographic);
            }
            else if (typeOfInfo.equals(ACCOUNT_INFO))
            {
                User user = uaf.getUser();
                if (PIN.equals(accountInfo))
                    return user.getPin();
                else if (ACCOUNT_NUM.equals(accountInfo))
                    return user.getAccountNumber();
                else if (EXTERNAL_UID.equals(accountInfo))
                    return user.getExternalUid();
                else // this should never happen, but just incase
                    throw new LanrenorException(NO_SUCH_ACCOUNTINFO + ":" + accountInfo);
            }
            else if (typeOfInfo.equals(ANI_INFO))
            {
                // Returns whatever the facade gives for the first ANI or for the count of
                // different ANIs, without conversion.
                if (FIRST.equals(aniInfo))
                    return uaf.getFirstANI();
                else if (NUM_ANIS.equals(aniInfo))
                    return uaf.getNumDiffUserANIs();
                else // should never execute this
                    throw new LanrenorException(NO_SUCH_ANIINFO + ":" + accountInfo);

            }
            else if (typeOfInfo.equals(ANI_MAPS))
                return uaf.ANIMaps(); // whether the caller is calling from a known number
            else if (typeOfInfo.equals("user_date_time"))
            {
                // uds is set only when init saw a user_date_time child, so a null here means init
                // did not build it.
                if (uds == null)
                    throw new LanrenorException(IMPROPER_INIT);
                else
                {
                    // The same three facades are passed along, so the nested method resolves its
                    // value with the same session, user and calendar context.
                    return uds.invoke(eaf, uaf, cf);
                }
            }
            else // should never execute this
                throw new LanrenorException(IMPROPER_INIT);

        }
    }

    /**
     * These getters expose the state parsed by init; fields for kinds other than the chosen one
     * read as null.
     */
    public String getCurrentTypeOfInfo() {
        return typeOfInfo;
    }

    public String getCurrentDemographic() {
        return demographic;
    }

    public String getCurrentElementName() {
        return elementName;
    }

    public String getCurrentAccountInfo() {
        return accountInfo;
    }

    public String getCurrentAniInfo() {
        return aniInfo;
    }

    public Object getCurrentUserDateTimeUDS() {
        return uds;
    }

    /**
     * Assumes init succeeded: each final else stands for the one name left in the validated set,
     * for example custom4, external_uid or num_diff, rather than testing for it.
     */
    public String getDescription()
    {
        if (typeOfInfo.equals(DEMOGRAPHIC))
        {
            if (demographic.equals(NAME))
                return "the name of the caller";
            else if (demographic.equals(BIRTHDAY))
                return "the birthday of the caller";
            else if (demographic.equals(ZIPCODE))
                return "the zip code of the caller";
            else if (demographic.equals(GENDER))
                return "the gender of the caller";
            else if (demographic.equals(SSN))
                return "the social security number of the caller";
            else if (demographic.equals(COUNTRY))
                return "the country of the caller";
            else if (demographic.equals(LANGUAGE))
                return "the language of the caller";
            else if (demographic.equals(CUSTOM1))
                return "the first custom field of the caller";
            else if (demographic.equals(CUSTOM2))
                return "the second custom field of the caller";
            else if (demographic.equals(CUSTOM3))
                return "the third custom field of the caller";
            else // custom4
                return "the fourth custom field of the caller";
        }
        else if (typeOfInfo.equals(ACCOUNT_INFO))
        {
            if (accountInfo.equals(PIN))
                return "the PIN of the caller";
            else if (accountInfo.equals(ACCOUNT_NUM))
                return "the account number of the caller";
            else
                return "the external UID of the caller";
        }
        else if (typeOfInfo.equals(ANI_INFO))
        {
            if (aniInfo.equals(FIRST))
                return "the first ANI listed for the caller";
            else // num_diff
                return "the total number of phone numbers listed for the caller";
        }
        else if (typeOfInfo.equals(ANI_MAPS))
            return "whether the caller is calling from a known phone number";
        else // user_date_time
            return uds.getDescription();
    }

    /**
     * @see com.lanrenor.server.substitution.SubstituteMethod#getMaskedSubtitutionName()
     */
    public String getMaskedSubtitutionName()
    {
        // User info substitutions supply no masked name.
        return null;
    }

    public Object invokeForJavaScript(
        SessionAPIFacade eaf,
        UserAPIFacade uaf,
        CalendarFacade cf)
        throws LanrenorException
    {
        // JavaScript callers get the same object as invoke, with no extra conversion.
        return invoke(eaf,uaf,cf);
    }

}
