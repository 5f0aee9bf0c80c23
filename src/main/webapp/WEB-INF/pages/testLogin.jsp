<%@ taglib prefix="s" uri="/struts-tags" %>
<s:form action="LdapTestLogin_execute" method="post">
  <s:textfield name="testUsername" label="User name"/>
  <s:password name="testPassword" label="Password"/>
  <s:submit value="Test login"/>
</s:form>
