<%@ page contentType="text/html; charset=UTF-8" %>
<%-- noResult: the advanced search found nothing. --%>
<html><head><title>No result</title></head><body><p>No result.</p></body></html>
