<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/*"><html><body style="background: url('classpath:test/mail/fondo.gif')"><img src="classpath:test/mail/logo.gif"/><p style="background: url('classpath:test/mail/pie.gif')">Pedido <xsl:value-of select="code"/></p></body></html></xsl:template>
</xsl:stylesheet>
