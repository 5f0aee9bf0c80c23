package ch.dunes.vso.configuration.web.actions.general;

import org.apache.commons.lang.StringUtils;

/**
 * Default password stregth validator implementation.
 * <ul>
 * <li>Cannot have less than 8 characters</li>
 * <li>Must have at least one digit</li>
 * <li>Must have at least one uppercase letter</li>
 * <li>Must have at least one lowercase letter</li>
 * <li>Must have at least one special character</li>
 * </ul>
 * 
 */
public class PasswordStregthValidatorImpl implements PasswordStregthValidator
{

	@Override
	public void validateStregth(String plainText) throws WeakPasswordException
	{
		// Every failed rule is collected so the user sees all violations at once. A null password
		// stops early with a single violation.
		WeakPasswordException e = new WeakPasswordException();

		// if the password is null, throw an exception
		if (plainText == null)
		{
			e.addViolation("Password is too short");
			throw e;
		}

		// must be at least 8 chars long
		if (plainText.length() < 8)
		{
			e.addViolation("Password must be at least 8 characters long");
		}

		// Should contain at least one digit
		String digits = "1234567890";
		if (StringUtils.containsNone(plainText, digits.toCharArray()))
		{
			e.addViolation("Password must contain at least one digit");
		}

		// Should contain at least one of these characters
		String specialCharacters = "`~!@#$%^&*()_-+={};:\"'\\|,.<>/?";
		if (StringUtils.containsNone(plainText, specialCharacters.toCharArray()))
		{
			e.addViolation("Password must contain at least one special character");
		}

		// Should contain at least one uppercase letter
		String uppercaseLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		if (StringUtils.containsNone(plainText, uppercaseLetters.toCharArray()))
		{
			e.addViolation("Password must contain at least one uppercase letter");
		}

		// Should contain at least one lowercase letter
		String lowercaseLetters = "abcdefghijklmnopqrstuvwxyz";
		if (StringUtils.containsNone(plainText, lowercaseLetters.toCharArray()))
		{
			e.addViolation("Password must contain at least one lowercase letter");
		}

		// if there were any violations, throw an exception
		if (!e.getViolations().isEmpty())
		{
			throw e;
		}
	}
}
