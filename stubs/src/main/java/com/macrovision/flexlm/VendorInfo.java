// Stand-in for the FlexLM licence client (com.macrovision.flexlm), which cannot be had here:
// a licence vendor's description; it gives no licence.
package com.macrovision.flexlm;

/**
 * Describes the vendor whose licences a licence source holds.
 */
public class VendorInfo {
}
