package com.lanrenor.server.debugger.api.impl;

import com.lanrenor.server.debugger.api.model.Breakpoint;
import com.lanrenor.server.debugger.api.model.Operation;
import com.lanrenor.server.debugger.api.model.Parameter;
import com.lanrenor.server.debugger.api.model.Variable;

import java.util.List;

/**
 * Read-only view over an unmarshalled Operation. The operation must not be null, because every
 * getter dereferences it.
 */
public class Request {
	
	private Operation operation = null;
	
	/** Constructor. */
	public Request(Operation opearation) {
		this.operation = opearation;
	}
	
	/**
	 * Returns the value of the named parameter of the request message,
	 * or null if it is absent.
	 * 
	 * @param key name of parameter.
	 */
	public String getParameterValue(String key) {
		String value = null;
		List<Parameter> params = operation.getParameters();
        if(params == null) {
            return value;
        }
		// The first parameter whose name matches wins, and later duplicates are ignored. Every
		// parameter name must be non-null, because equals is called on it.
		for(Parameter param : params) {
			if(param.getName().equals(key)) {
				return param.getValue();
			}
		}
		return value;
	}
	
	/**
	 * Returns debugging breakpoints to be set.
	 * 
	 */
	public List<Breakpoint> getBreakpoints() {
		return operation.getBreakpoints();
	}

    /**
	 * Returns debugging variables request.
	 * 
	 * @return List<Variable>.
	 */
	public List<Variable> getVariables() {
		return operation.getVariables();
	}

    /**
     * Returns a command to perform debugging action.
     * 
     */
    public Operation.COMMAND getCommand() {
        return operation.getCommand();
    }
}
