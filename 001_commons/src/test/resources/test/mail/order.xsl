<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:template match="/*">Pedido <xsl:value-of select="code"/> del <xsl:value-of select="date/valor"/> a las <xsl:value-of select="date/hora"/> para <xsl:value-of select="customer"/></xsl:template>
</xsl:stylesheet>
