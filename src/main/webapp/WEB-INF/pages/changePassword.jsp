<%@ taglib prefix="s" uri="/struts-tags" %>
<s:form action="ChangePassword_execute" method="post">
  <s:password name="oldPassword" label="Current password"/>
  <s:password name="newPassword" label="New password"/>
  <s:password name="newPasswordConfirmation" label="Confirm the new password"/>
  <s:submit value="Change password"/>
</s:form>
