<?xml version="1.0"?>
<!-- the mode and modeParam that the run got -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>

<xsl:param name="mode"/>
<xsl:param name="modeParam"/>

<xsl:template match="/">mode=<xsl:value-of select="$mode"/> modeParam=<xsl:value-of select="$modeParam"/></xsl:template>

</xsl:stylesheet>
