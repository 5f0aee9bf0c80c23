<%@ taglib prefix="s" uri="/struts-tags" %>
<s:set var="chosen" value="selectedIp != null ? selectedIp : adresseIp"/>
<s:form action="Network_execute" method="post">
  <tr><td><label>IP address</label></td><td><select name="selectedIp">
    <option value="-1">Choose an address</option>
    <s:iterator value="ipAddresses" status="st">
      <option value="<s:property/>"<s:if test="top == #chosen"> selected</s:if>><s:property/><s:if test="dnsNames != null && dnsNames[#st.index] != top"> (<s:property value="dnsNames[#st.index]"/>)</s:if></option>
    </s:iterator>
  </select> <input type="submit" formaction="NetworkChangeIP_execute.action" value="Look up its DNS name"/></td></tr>
  <s:textfield name="DNSName" label="DNS name"/>
  <s:textfield name="httpPort" label="HTTP port"/>
  <s:textfield name="httpsPort" label="HTTPS port"/>
  <tr><td colspan="2"><input type="submit" value="Save the address"/>
    <input type="submit" formaction="NetworkConfiguration_execute.action" value="Save the settings"/></td></tr>
</s:form>
<jsp:include page="/WEB-INF/pages/validation.jsp"/>
