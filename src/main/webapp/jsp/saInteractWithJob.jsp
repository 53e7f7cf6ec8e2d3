<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Opens a job waiting in a queue (?queueName&jobId&interactionType): claims the session's
     interactBean for the generators and hands over to the page of the interaction type:
     0 the ask-for form (PageGenerator), 1 the UI dialog (UIDialogGenerator), 2 the debugger. --%>
<jsp:useBean id="interactBean" class="com.hp.ov.activator.mwfm.servlet.interactBean" scope="session"/>
<%
    String queueName = request.getParameter("queueName");
    String jobId = request.getParameter("jobId");
    String type = request.getParameter("interactionType");
    if ("2".equals(type)) {
        response.sendRedirect(request.getContextPath() + "/jsf/debugGUI/saDebugUI.jsf?jobId="
                + java.net.URLEncoder.encode(jobId, "UTF-8") + "&queueName=" + java.net.URLEncoder.encode(queueName, "UTF-8"));
        return;
    }
    if (!interactBean.useBean()) {
%><html><body>Another window of this session is answering a job; close it first.</body></html><%
        return;
    }
    interactBean.setJobID(jobId);
    interactBean.setJobQueue(queueName);
    session.setAttribute("selected_queue_saShowJobs.jsp", queueName);
    pageContext.forward("1".equals(type) ? "/uiDialogGenerator" : "/pageGenerator");
%>
