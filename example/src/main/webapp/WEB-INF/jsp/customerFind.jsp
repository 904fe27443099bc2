<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<html><body>
<h1>Buscar clientes</h1>
<html:errors/>
<html:form action="/customerFind" method="post">
  <input type="hidden" name="method" value="search"/>
  <input type="hidden" name="actionId" value="<%= System.nanoTime() %>"/>
  Nombre <html:text property="name"/> <input type="submit" value="Buscar"/>
</html:form>
<c:if test="${not empty searchNumber}">
  <p>Busqueda n. <span id="searchNumber">${searchNumber}</span>: ${fn:length(sessionScope.sessionObject.list)} clientes</p>
</c:if>
<ul><c:forEach items="${sessionScope.sessionObject.list}" var="c"><li>${c.id} ${c.name} (${c.city})</li></c:forEach></ul>
<p>Lista de sesion "customers": <c:forEach items="${sessionScope.customers}" var="e">[${e.key}=${e.value}] </c:forEach></p>
<p><a href="../index.jsp">Menu</a></p>
</body></html>
