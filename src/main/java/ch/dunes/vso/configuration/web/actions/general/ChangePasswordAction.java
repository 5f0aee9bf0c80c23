/*
 * Struts action that lets the signed-in user change their own password. The framework injects the
 * principal through setPrincipalProxy and binds the three form fields through the setters, and
 * prepare obtains the user factory. execute checks the fields in a fixed order and stops at the
 * first failure, adding an error message and returning "input". The password is changed, with
 * result "success", only when the old password authenticates, the new one is present, matches its
 * confirmation and passes PasswordStregthValidatorImpl.
 */
package ch.dunes.vso.configuration.web.actions.general;

import ch.dunes.vso.configuration.web.commons.BaseAction;
import ch.dunes.vso.configuration.web.commons.Message;
import ch.dunes.vso.configuration.web.commons.login.UserFactory;

import org.apache.struts2.interceptor.PrincipalAware;
import org.apache.struts2.interceptor.PrincipalProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Changes the password of the locally authenticated user.
 * 
 */
public class ChangePasswordAction extends BaseAction implements PrincipalAware
{

	private static final long serialVersionUID = 5407021194063435729L;

	private String oldPassword;

	private String newPassword;

	private String newPasswordConfirmation;

	private PrincipalProxy principal;

	private static Logger log = LoggerFactory.getLogger(ChangePasswordAction.class);

	private UserFactory userFactory;

	/**
	 * Name of the user the request runs as, read from the injected principal; setPrincipalProxy
	 * must have run before this is called.
	 */
	public String getUserName()
	{
		return this.principal.getRemoteUser();
	}

	/**
	 * If the factory cannot be obtained, the failure is logged and thrown on, so the request shows
	 * it.
	 */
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

	/**
	 * True when the factory's authenticate returns a non-null result for the current user name and
	 * the given password; relies on prepare having set userFactory.
	 */
	public boolean authenticate(String password)
	{
		return this.userFactory.authenticate(getUserName(), password) != null;
	}

	@Override
	public String execute()
	{
		// A missing or empty old password is rejected here, before authenticate runs, so the
		// factory is not queried with it.
		if (this.getOldPassword() == null || this.getOldPassword().length() == 0)
		{
			this.addMessage(Message.ERROR, this.getText("general.change.password.old.required"));
			return "input";
		}

		// Check old password
		if (!authenticate(this.getOldPassword()))
		{
			this.addMessage(Message.ERROR, this.getText("general.change.password.old.invalid"));
			return "input";
		}

		// check new password
		if (this.getNewPassword() == null || this.getNewPassword().length() == 0)
		{
			this.addMessage(Message.ERROR, this.getText("general.change.password.new.required"));
			return "input";
		}

		// check password confirmation
		if (this.getNewPasswordConfirmation() == null || this.getNewPasswordConfirmation().length() == 0)
		{
			this.addMessage(Message.ERROR, this.getText("general.change.password.confirmation.required"));
			return "input";
		}

		// compare password confirmation and new password
		if (!this.getNewPassword().equals(this.getNewPasswordConfirmation()))
		{
			this.addMessage(Message.ERROR, this.getText("general.change.password.not.equal"));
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
				this.addMessage(Message.ERROR, violation);
			}
			return "input";
		}
		// Change password
		try
		{
			// The factory is fetched again here, and the old password goes along with the new one.
			// Any exception from this call becomes an error message with the exception's localized
			// text and the "input" result.
			UserFactory.getFactory().changePassword(this.getUserName(), oldPassword, newPassword);
			this.addMessage(Message.NOTICE, this.getText("general.password.updated.successfully"));
			return "success";
		} catch (Exception e)
		{
			log.error("Could not get UserFactory: " + e.getMessage(), e);
			this.addMessage(Message.ERROR, e.getLocalizedMessage());
			return "input";
		}
	}

	public String getOldPassword()
	{
		return oldPassword;
	}

	public void setOldPassword(String oldPassword)
	{
		this.oldPassword = oldPassword;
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
