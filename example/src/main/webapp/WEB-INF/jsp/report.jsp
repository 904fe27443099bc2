<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://www.zenmeto.com/commons/tags" prefix="z" %>
<z:report/>
