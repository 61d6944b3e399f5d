// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the ECC array elements of a GED-125 message.
package com.cisco.cvp.callserver.ged125;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ECC array elements of a message, in the order they were added.
 */
public class ECCArrayItems implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ECCArrayItem> items = new ArrayList<ECCArrayItem>();

	public void addECCArrayItem(ECCArrayItem item) {
		items.add(item);
	}

	/**
	 * @return the elements of the given array, or null when the message has none
	 */
	public List<ECCArrayItem> getECCArrayItem(ECCVarType type) {
		List<ECCArrayItem> found = new ArrayList<ECCArrayItem>();
		for (ECCArrayItem item : items) {
			if (item.getType() == type) {
				found.add(item);
			}
		}
		return found.isEmpty() ? null : found;
	}

	@Override
	public String toString() {
		return "ECCArrayItems" + items;
	}
}
