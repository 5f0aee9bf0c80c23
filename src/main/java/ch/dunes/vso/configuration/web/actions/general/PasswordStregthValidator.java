package ch.dunes.vso.configuration.web.actions.general;

/**
 * Interface for various password validation strategies.
 * 
 */
public interface PasswordStregthValidator
{

	/**
	 * Validates the provided plain-text password.
	 * 
	 * @param plainText
	 *            the password to validate
	 * @throws WeakPasswordException
	 *             when 1 or more validation rules were violated.
	 */
	void validateStregth(String plainText) throws WeakPasswordException;
}
