<%@ page contentType="text/html; charset=UTF-8" %>
<html><body><h1>Usuarios</h1><p>admin, user</p><p><a href="../../index.jsp">Menu</a></p></body></html>
