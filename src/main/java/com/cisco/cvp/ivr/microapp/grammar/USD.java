package com.cisco.cvp.ivr.microapp.grammar;

/**
 * The is US Dollar grammar.
 */
public class USD extends TwoUnitCurrency {

    /**
     * Constructor.
     */
    USD() {
        // no setup required for US dollar currency
    }

    /**
     * This method return the dollar name.
     * 
     * @return string containing the dollar name
     */
    @Override
    String getSingleDollarName() {
        // The singular name is used only when the whole part is exactly 1. These names are passed
        // to getAtomAsPath as atom names.
        return "USD_dollar";
    }

    /**
     * This method return the dollar name.
     * 
     * @return string containing the dollar name
     */
    @Override
    String getPluralDollarName() {
        return "USD_dollars";
    }

    /**
     * This method returns the cent name.
     * 
     * @return string containing the cent name
     */
    @Override
    String getSingleCentName() {
        // Cent atoms carry no currency prefix, unlike the dollar atoms above.
        return "cent";
    }

    /**
     * This method returns the plural cent name.
     * 
     * @return string containing the cent name
     */
    @Override
    String getPluralCentName() {
        return "cents";
    }
}
