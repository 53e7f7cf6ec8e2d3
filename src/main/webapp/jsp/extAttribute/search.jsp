<%@ include file="common.jspf" %>
<%-- success of SearchFormExtAttributeClassAction. --%>
<html><head><title>Extended attributes</title></head><body>
<h1>Extended attributes</h1>
<form method="get" action="/activator/extAttribute/SearchCommitExtAttributeClassAction.do">
<p>Data source <input name="datasource" value="<%= esc(ds) %>"></p>
<p>Bean class <input name="beanClassName" value="<%= esc(bean) %>" size="60"></p>
<input type="submit" value="List">
</form>
</body></html>
