<%@ page contentType="text/html; charset=UTF-8" %>
<%-- success of CleanSessionAction: the tabs are closed. --%>
<html><head><title>Closed</title></head><body><p>Closed.</p></body></html>
