<?xml version="1.0" encoding="UTF-8"?>
<!-- Merges the AARs' manifests into the app's: adds their <uses-permission> and <application>
     children that the app doesn't have yet, makes ".Name" absolute and drops tools:* attributes.
     Param libs: the URI of a file <libs><lib>path of a manifest</lib>...</libs>. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:android="http://schemas.android.com/apk/res/android"
                xmlns:tools="http://schemas.android.com/tools"
                exclude-result-prefixes="tools">
    <xsl:output method="xml" indent="yes"/>
    <xsl:param name="libs"/>
    <xsl:variable name="app" select="/manifest"/>
    <xsl:variable name="all" select="document(document($libs)/libs/lib)/manifest"/>

    <xsl:template match="@*|node()">
        <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
    </xsl:template>
    <xsl:template match="@tools:*"/>

    <xsl:template match="/manifest">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
            <xsl:call-template name="add">
                <xsl:with-param name="nodes" select="$all/uses-permission"/>
                <xsl:with-param name="have" select="$app/uses-permission"/>
            </xsl:call-template>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="/manifest/application">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
            <xsl:call-template name="add">
                <xsl:with-param name="nodes" select="$all/application/*"/>
                <xsl:with-param name="have" select="$app/application/*"/>
            </xsl:call-template>
        </xsl:copy>
    </xsl:template>

    <!-- Each node whose kind and name the app doesn't have, once. -->
    <xsl:template name="add">
        <xsl:param name="nodes"/>
        <xsl:param name="have"/>
        <xsl:for-each select="$nodes">
            <xsl:variable name="key" select="concat(local-name(), ' ', @android:name)"/>
            <xsl:if test="not($have[concat(local-name(), ' ', @android:name) = $key])
                          and generate-id() = generate-id($nodes[concat(local-name(), ' ', @android:name) = $key][1])">
                <xsl:apply-templates select="." mode="lib"/>
            </xsl:if>
        </xsl:for-each>
    </xsl:template>

    <xsl:template match="@*|node()" mode="lib">
        <xsl:copy><xsl:apply-templates select="@*|node()" mode="lib"/></xsl:copy>
    </xsl:template>
    <xsl:template match="@tools:*" mode="lib"/>
    <xsl:template match="@android:name[starts-with(., '.')]" mode="lib">
        <xsl:attribute name="android:name">
            <xsl:value-of select="concat(/manifest/@package, .)"/>
        </xsl:attribute>
    </xsl:template>
</xsl:stylesheet>
