// Stand-in for Cisco's CCBU infrastructure library (security.CCBUSecurity), which cannot be had here:
// it stands for a key store that holds no key, so nothing it is given decrypts to a clear value.
package com.cisco.ccbu.infra.security;

/**
 * Decrypts values with the secret keys of the platform's key store. The key store that this stand-in
 * stands for holds no key: no value decrypts, and {@link #decrypt} gives an empty string.
 */
public final class CCBUSecurity {

	/** The secret keys of the key store. */
	public enum SecretKeyAlias {
		GENERAL_SECRET_KEY,
		VXML_SECRET_KEY
	}

	private CCBUSecurity() {
	}

	/**
	 * @param encrypted the encrypted value
	 * @param alias the key to decrypt with
	 * @return the clear value; always "" here, since the key store holds no key
	 * @throws CCBUSecurityNotSetupException if the key store is not set up (never thrown here: the key
	 *             store is there, it only holds no key)
	 */
	public static String decrypt(String encrypted, SecretKeyAlias alias) throws CCBUSecurityNotSetupException {
		return "";
	}

	/**
	 * Thrown when the platform's key store is not set up.
	 */
	public static class CCBUSecurityNotSetupException extends Exception {

		private static final long serialVersionUID = 1L;
	}
}
