<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.zenmeto.com/commons/tags" prefix="z" %>
<c:set var="query" value="${param}" scope="request"/>
<html><body>
<h1>Pais</h1>
<p>Codigo ${param.code}: <span id="country"><z:lookUpCollection name="query" property="code" scope="request" nameCollection="countries"/></span></p>
<p><a href="../index.jsp">Menu</a></p>
</body></html>
