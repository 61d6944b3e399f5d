package com.lanrenor.server.session;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Externalizable needs the public no-argument constructor below. writeExternal writes the int type
 * and then the UTF value, and readExternal must read them back in that same order.
 */
public class ElementDataStore implements Externalizable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * This is written with writeUTF, so it must be non-null and its modified UTF-8 form must be at
	 * most 65535 bytes.
	 */
	public String value; // actual data
    public int type; // data type
    
    /**
     * Default constructor for deserialization.
     */
    public ElementDataStore() {
        // Empty, required for deserialization
    }
    
    /**
     * ElementDataStore encapsulates an piece of element data, and it's data type
     * 
     * @param val
     *            the data's value
     * @param dataType
     *            the data's data type
     */
    public ElementDataStore(String val, int dataType) {
        this.value = val;
        this.type = dataType;
    }
   
    /**
     * Save this object to the DataOutput object param
     * 
     * @throws IOException
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // type
        out.writeInt(type);
        // value
        out.writeUTF(value);
    }

    /**
     * Read this object from the DataInput object param
     * 
     * @throws IOException
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // type
        this.type = in.readInt();
        
        // value
        this.value = in.readUTF();
    }
}
