<%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<h1>Entrar</h1>
<% if (request.getParameter("error") != null) { %><p class="error">Usuario o clave incorrectos.</p><% } %>
<form method="post" action="j_acegi_security_check">
  Usuario <input name="j_username"/> Clave <input type="password" name="j_password"/> <input type="submit" value="Entrar"/>
</form>
</body></html>
