// Stand-in for Cisco's Unified CVP Call Server framework, which cannot be had here:
// the part that the GED-125 call messages share: the ten peripheral (call) variables, the ECC variables
// and the ECC array items.
package com.cisco.cvp.callserver.ged125;

/**
 * A GED-125 message that carries call variables.
 */
public abstract class CallVariableMessage extends Ged125Message {

	private static final long serialVersionUID = 1L;

	private PeripheralVars _peripheralVars = new PeripheralVars();
	private ECCVariables _eccVariables = new ECCVariables();
	private ECCArrayItems _eccArrayItems = new ECCArrayItems();

	public void set_peripheralVars(PeripheralVars peripheralVars) {
		_peripheralVars = peripheralVars;
	}

	/**
	 * @param index 0 to 9
	 * @return the value, or null when it is not set
	 * @throws NumberFormatException when the index is not 0 to 9
	 */
	public String getPeripheralVar(int index) {
		return _peripheralVars.getPeripheralVar(index);
	}

	public ECCVariables get_eccVariables() {
		return _eccVariables;
	}

	public void set_eccVariables(ECCVariables eccVariables) {
		_eccVariables = eccVariables;
	}

	public ECCArrayItems get_eccArrayItems() {
		return _eccArrayItems;
	}

	/**
	 * @return the call variables for getTrace()
	 */
	protected String traceVariables() {
		return _peripheralVars + " " + _eccVariables + " " + _eccArrayItems;
	}
}
