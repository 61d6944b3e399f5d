package com.cisco.cvp.ivr;

/**
 * IVRException is the exception type of the IVR subsystem. It records
 * whether the error has already been logged.
 * 
 * 
 */
public class IVRException extends Exception
{
	// This is a nonstatic Exception() default constructor.
	public IVRException()
	{
		// Every constructor leaves the logged flag false, so wrapping a logged exception in a new
		// IVRException does not carry the flag over.
		super();
	}

	// This is a nonstatic Exception( String message ) constructor.
	public IVRException( String message )
	{
		super( message );
	}

	// This is a nonstatic Exception( String message, Throwable cause )
	// constructor.
	public IVRException( String message, Throwable cause )
	{
		super( message, cause );
	}

	// This is a nonstatic Exception( Throwable cause ) constructor.
	public IVRException( Throwable cause )
	{
		super( cause );
	}

	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Returns true if the exception is already logged by the code. This will
	 * help catchers of this exception whether the exception should be logged.
	 * 
	 * @return true if the exception is already logged by the code.
	 */
	public boolean isErrorLogged() {
		// This lets catchers skip logging an error a second time.
		return _isErrorLogged; 
	}
	
	/**
	 * Sets whether the chained exception has already logged.
	 * 
	 * @param isLogged - true if the exception has already logged. 
	 */
	public void setErrorLogged(boolean isLogged) {
		// Code that has logged the error sets this, so outer handlers that catch the same instance
		// see it.
		_isErrorLogged = isLogged;
	}

	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Indicate whether the exception has been logged by the code.
	 */
	private boolean _isErrorLogged = false;
	
}// End of IVRException class.
