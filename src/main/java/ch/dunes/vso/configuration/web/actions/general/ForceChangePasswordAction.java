/*
 * Struts action that sets a new password for the signed-in user without asking for the old one.
 * prepare obtains the user factory, and execute checks the new password and its confirmation and
 * runs PasswordStregthValidatorImpl. It then looks up the User for the principal and changes its
 * password. Input failures go through addActionError and return "input", while a successful change
 * adds a notice through addMessage and returns "success".
 */
package ch.dunes.vso.configuration.web.actions.general;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.login.DefaultPasswordInterceptor;
import ch.dunes.vso.configuration.web.commons.login.User;
import ch.dunes.vso.configuration.web.commons.login.UserFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.struts2.interceptor.PrincipalAware;
import org.apache.struts2.interceptor.PrincipalProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the locally authenticated user replace the default password.
 * 
 */
public class ForceChangePasswordAction extends BaseAction implements PrincipalAware
{

	private static final long serialVersionUID = 5407021194063435730L;

	private String newPassword;

	private String newPasswordConfirmation;

	private PrincipalProxy principal;

	private static Logger log = LoggerFactory.getLogger(ChangePasswordAction.class);

	private UserFactory userFactory;

	/**
	 * Resolves the User record for the principal's remote user through the factory set in prepare.
	 */
	public User getUser()
	{
		return this.userFactory.find(this.principal.getRemoteUser());
	}

	@Override
	public void prepare() throws Exception
	{
		super.prepare();
		try
		{
			this.userFactory = UserFactory.getFactory();
		} catch (Exception e)
		{
			log.error("Cannot get user file.", e);
			throw e;
		}

	}

	@Override
	public String execute()
	{

		// check new password
		if (StringUtils.isBlank(this.getNewPassword()))
		{
			this.addActionError(this.getText("general.change.password.new.required"));
			return "input";
		}

		// check password confirmation
		if (StringUtils.isBlank(this.getNewPasswordConfirmation()))
		{
			this.addActionError(this.getText("general.change.password.confirmation.required"));
			return "input";
		}

		// compare password confirmation and new password
		if (!this.getNewPassword().equals(this.getNewPasswordConfirmation()))
		{
			this.addActionError(this.getText("general.change.password.not.equal"));
			return "input";
		}

		// user inputs are okay, check the stregth of their password
		PasswordStregthValidator validator = new PasswordStregthValidatorImpl();
		try
		{
			validator.validateStregth(this.getNewPassword());
		} catch (WeakPasswordException e)
		{
			for (String violation : e.getViolations())
			{
				this.addActionError(violation);
			}
			return "input";
		}
		// The user is looked up only after every input check has passed; its username, not the
		// principal's name, is what the factory receives.
		User user = this.getUser();
		// Change password
		try
		{
			// The old password handed to the factory is the shipped default one, not user input.
			UserFactory.getFactory().changePassword(user.getUsername(), DefaultPasswordInterceptor.DEFAULT_PASSWORD,
					newPassword);
			this.addMessage(Message.NOTICE, this.getText("general.password.updated.successfully"));
			return "success";
		} catch (Exception e)
		{
			log.error("Could not get UserFactory: " + e.getMessage(), e);
			this.addActionError(e.getLocalizedMessage());
			return "input";
		}
	}

	public String getNewPassword()
	{
		return newPassword;
	}

	public void setNewPassword(String newPassword)
	{
		this.newPassword = newPassword;
	}

	public String getNewPasswordConfirmation()
	{
		return newPasswordConfirmation;
	}

	public void setNewPasswordConfirmation(String newPasswordConfirm)
	{
		this.newPasswordConfirmation = newPasswordConfirm;
	}

	@Override
	public void setPrincipalProxy(PrincipalProxy principalProxy)
	{
		this.principal = principalProxy;
	}

}
