<?xml version="1.0"?>
<!-- NAME|label|width of each field of the service's datasets, then the edit mode with modeParam x -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:helper="xalan://com.lorrarix.daoflex.util.XsltHelper"
                exclude-result-prefixes="helper">
<xsl:output method="text"/>

<xsl:template match="/">
    <xsl:for-each select="//DATASET/FIELDS/FIELD">
        <xsl:variable name="path" select="concat(@tableName, '/', @name)"/>
        <xsl:value-of select="concat(@name, '|', helper:getAttr($path, 'label', ''), '|',
                              helper:getAttr($path, 'width', concat('scale=', @displaySize)))"/>
        <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
    <xsl:value-of select="helper:reinvokeGen('edit', 'x')"/>
</xsl:template>

</xsl:stylesheet>
