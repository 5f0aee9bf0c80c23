/*
 * Struts interceptor that runs before actions. For any action other than
 * ForceChangePasswordAction, it tries to authenticate the request's remote user with the shipped
 * default password. If that succeeds, it returns the forced-change result instead of invoking the
 * action, so the user reaches no other page until the password is changed.
 */
package ch.dunes.vso.configuration.web.commons.login;

import ch.dunes.vso.configuration.web.actions.general.ForceChangePasswordAction;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import org.apache.struts2.ServletActionContext;

/**
 * Leads a user whose password is still the shipped default one to its forced change
 * (ForceChangePasswordAction) before any other page.
 */
public class DefaultPasswordInterceptor extends AbstractInterceptor
{
    private static final long serialVersionUID = 1L;

    /**
     * The shipped default password, the one ForceChangePasswordAction replaces.
     */
    public static final String DEFAULT_PASSWORD = "vmware";

    /**
     * The global result that leads to the forced change.
     */
    public static final String FORCE_CHANGE_RESULT = "forceChangePassword";

    @Override
    public String intercept(ActionInvocation invocation) throws Exception
    {
        // The instanceof test comes first so the change page itself is never redirected, which
        // would loop. Authentication is attempted on every other request.
        if (!(invocation.getAction() instanceof ForceChangePasswordAction) && UserFactory.getFactory()
                .authenticate(ServletActionContext.getRequest().getRemoteUser(), DEFAULT_PASSWORD) != null)
        {
            return FORCE_CHANGE_RESULT;
        }
        return invocation.invoke();
    }
}
