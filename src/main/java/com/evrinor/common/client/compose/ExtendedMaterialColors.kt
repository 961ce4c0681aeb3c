package com.evrinor.common.client.compose

public object ExtendedMaterialColors {
    /**
     * Each value is taken from EvriNorColors, so changing the palette entry changes every use
     * here.
     */
    public val lightPrimaryBackground: EvriNorColors = EvriNorColors.Primary100
    public val progressError: EvriNorColors = EvriNorColors.Error500
    public val progressErrorBackground: EvriNorColors = EvriNorColors.Error100

    public val progressRunning: EvriNorColors = EvriNorColors.Success500
    public val progressRunningBackground: EvriNorColors = EvriNorColors.Success100
}
