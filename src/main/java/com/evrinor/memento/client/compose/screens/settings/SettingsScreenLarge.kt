package com.evrinor.memento.client.compose.screens.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.asPainter
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.MementoTheme

@Composable
fun TopBar() {
    // Fixed 96dp bar height; content is centered vertically within it.
    Column(
        Modifier
            .fillMaxWidth()
            .height(96.dp)
            .background(MementoTheme.colors.primary),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween only matters once a second child is added; with the single logo column it
        // sits at the start.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Width is a third of the row (0.33f), so on a 1200dp-wide screen the logo area is
            // 396dp, minus the 30dp start padding.
            Column(
                modifier = Modifier
                    .height(48.dp)
                    .fillMaxWidth(0.33f)
                    .padding(start = 30.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // The image is half the 48dp column, 24dp tall; FillHeight scales width to keep
                // the aspect ratio.
                Image(
                    painter = MementoDrawables.mementoLogoNoPadding.asPainter(),
                    contentDescription = MementoDrawables.mementoLogo.description(),
                    modifier = Modifier.fillMaxHeight(0.5f),
                    contentScale = ContentScale.FillHeight
                )
            }
        }
    }
}



@Preview
@Composable
fun SettingsScreenLargePreview() {
    // The preview body is empty.
}
