<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html><body>
<h1>Documentos</h1>
<html:errors/>
<html:messages id="m" message="true"><p class="message">${m}</p></html:messages>
<html:form action="/document?method=upload" method="post" enctype="multipart/form-data">
  <html:file property="file"/> <input type="submit" value="Subir"/>
</html:form>
<p><a href="document?method=download">Descargar el ultimo documento</a></p>
<p><a href="../index.jsp">Menu</a></p>
</body></html>
