<%@ taglib prefix="s" uri="/struts-tags" %>
<s:form action="Availability_execute" method="post">
  <s:select name="serverMode" list="clusterMap.values()" listKey="key" listValue="label" label="Server mode"/>
  <s:textfield name="heartbeatInterval" label="Heartbeat interval (ms)"/>
  <s:textfield name="failoverHeartbeats" label="Heartbeats missed before failover"/>
  <s:textfield name="activeNodes" label="Active nodes"/>
  <s:submit value="Save"/>
</s:form>
<h3>Started cluster nodes</h3>
<table>
  <tr><th>Name</th><th>State</th><th>Last heartbeat</th></tr>
  <s:iterator value="clusterNodes">
  <tr><td><s:property value="name"/></td><td><s:property value="state"/></td><td><s:property value="lastHeartbeat"/></td></tr>
  </s:iterator>
</table>
