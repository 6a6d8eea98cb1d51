<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows a rulebase as plain HTML: its header, then each rule with its data source, tests and actions. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" indent="yes"/>
  <xsl:template match="/ruleBase">
    <div class="rulebase">
      <h3>Rulebase <xsl:value-of select="name"/></h3>
      <table>
        <tr><td>Version</td><td><xsl:value-of select="version"/></td></tr>
        <tr><td>Author</td><td><xsl:value-of select="author"/></td></tr>
        <tr><td>Schedule</td><td><xsl:value-of select="schedule"/></td></tr>
        <tr><td>Last modification</td><td><xsl:value-of select="lastModification"/></td></tr>
        <tr><td>Comment</td><td><xsl:value-of select="comment"/></td></tr>
      </table>
      <xsl:apply-templates select="rule"/>
    </div>
  </xsl:template>
  <xsl:template match="rule">
    <h4>Rule <xsl:value-of select="name"/></h4>
    <p>Data source: <xsl:value-of select="dataSource/microAgentName"/>:<xsl:value-of select="dataSource/methodName"/>
      <xsl:if test="dataSource/interval"> every <xsl:value-of select="dataSource/interval"/> ms</xsl:if></p>
    <ul><xsl:apply-templates select="test"/></ul>
  </xsl:template>
  <xsl:template match="test">
    <li>Test <xsl:value-of select="name"/>
      <ul>
        <xsl:for-each select="consequenceAction|clearAction">
          <li><xsl:value-of select="local-name()"/>: <xsl:value-of select="name"/></li>
        </xsl:for-each>
      </ul>
    </li>
  </xsl:template>
</xsl:stylesheet>
