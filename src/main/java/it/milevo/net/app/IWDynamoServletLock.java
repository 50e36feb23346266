/*
 * Allows a call only when the string "component path.method name" starts with one of allowedPaths
 * at a name boundary. checkAccess returns normally to allow a call and throws a prebuilt
 * IWException with code 113509 to refuse it; the bracketed number shows which check failed. With
 * lockDisabled every call passes, and with no allowed paths every call is refused.
 */
package it.milevo.net.app;

import it.milevo.util.IWException;
import it.milevo.util.SecurityLock;

public class IWDynamoServletLock implements SecurityLock {
	boolean lockDisabled;
	boolean recursive;
	String[] allowedPaths;
	/**
	 * Created once at class load and rethrown on every refusal, so their stack traces point at
	 * class initialization, not at the refused call.
	 */
	private static IWException IWEXCEPTION_0 = new IWException(
			"Accesso negato [0]", 113509);
	private static IWException IWEXCEPTION_1 = new IWException(
			"Accesso negato [1]", 113509);
	private static IWException IWEXCEPTION_2 = new IWException(
			"Accesso negato [2]", 113509);
	private static IWException IWEXCEPTION_3 = new IWException(
			"Accesso negato [3]", 113509);
	private static IWException IWEXCEPTION_4 = new IWException(
			"Accesso negato [4]", 113509);

	@Override
	public void checkAccess(Object params) throws IWException {

		if (lockDisabled) {
			return;
		}
		if (allowedPaths == null || allowedPaths.length == 0) {
			throw IWEXCEPTION_0;
		}

		if (params == null || !params.getClass().isArray()
				|| params.getClass().getComponentType() != String.class) {
			throw IWEXCEPTION_1;
		}

		String[] params_0 = (String[]) params;
		if (params_0[0] == null || params_0[1] == null) {
			throw IWEXCEPTION_2;
		}

		String method = params_0[0] + "." + params_0[1];

		for (int i = 0; i < allowedPaths.length; i++) {
			// With allowed path /shop/Cart, /shop/Cart.add passes because the next character is
			// '.', and /shop/CartX.add fails on 'X'. /shop/Cart/Sub.get passes only when recursive
			// is set, and an entry equal to the whole string, such as /shop/Cart.add, gives 0 and
			// passes.
			if (allowedPaths[i] != null && method.startsWith(allowedPaths[i])) {
				char firstNextChar;
				if (allowedPaths[i].length() == method.length()) {
					firstNextChar = 0;
				} else {
					firstNextChar = method.charAt(allowedPaths[i].length());
				}
				if (firstNextChar == 0 || firstNextChar == '.'
						|| ((firstNextChar == '\\' || firstNextChar == '/') && recursive)) {
					return;
				}
			}
		}

		throw IWEXCEPTION_3;
	}

	/**
	 * The lockDisabled property.
	 * 
	 * @return boolean the lockDisabled property value.
	 */
	public boolean isLockDisabled() {
		return lockDisabled;
	}

	/**
	 * The lockDisabled property.
	 * 
	 */
	public void setLockDisabled(boolean lockDisabled) {
		this.lockDisabled = lockDisabled;
	}

	/**
	 * The recursive property.
	 * 
	 * @return boolean the recursive property value.
	 */
	public boolean isRecursive() {
		return recursive;
	}

	/**
	 * The recursive property.
	 * 
	 */
	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	/**
	 * The allowedPaths property.
	 * 
	 * @return String[] the allowedPaths property value.
	 */
	public String[] getAllowedPaths() {
		return allowedPaths;
	}

	/**
	 * The allowedPaths property.
	 * 
	 */
	public void setAllowedPaths(String[] allowedPaths) {
		this.allowedPaths = allowedPaths;
	}

}
