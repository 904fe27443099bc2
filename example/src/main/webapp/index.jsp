<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts-menu.sf.net/tag-el" prefix="menu" %>
<c:set var="menuTitle" value="Menu de ${pageContext.request.remoteUser}" scope="request"/>
<html><body>
<menu:useMenuDisplayer name="ELCSSList" permissions="menuPermissions">
  <menu:displayMenu name="Main"/>
</menu:useMenuDisplayer>
<p><a href="j_acegi_logout">Salir</a></p>
</body></html>
