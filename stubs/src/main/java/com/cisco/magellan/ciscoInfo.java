// Stand-in for Cisco's FlexLM vendor description (com.cisco.magellan.ciscoInfo), which cannot be had here:
// it describes the vendor only and gives no licence.
package com.cisco.magellan;

import com.macrovision.flexlm.VendorInfo;

/**
 * Cisco as a licence vendor.
 */
public class ciscoInfo extends VendorInfo {
}
