/*
 * Supplies the singular and plural dollar and cent atom names for the CAD currency; the dollar
 * atoms carry a CAD_ prefix and the cent atoms do not.
 */
package com.cisco.cvp.ivr.microapp.grammar;

public class CAD extends TwoUnitCurrency
{
  CAD()
  {
  }

  String getSingleDollarName()
  {
    return "CAD_dollar";
  }

  String getPluralDollarName() {
    return "CAD_dollars";
  }

  String getSingleCentName() {
    return "cent";
  }

  String getPluralCentName() {
    return "cents";
  }
}
