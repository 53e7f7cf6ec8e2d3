<%-- Operation of the catalog tree: the extended attributes of the bean class (datasource, beanClassName). --%>
<jsp:forward page="/extAttribute/SearchCommitExtAttributeClassAction.do"/>
