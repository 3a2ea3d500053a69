/*
 * Builds two fixed AmwayTipSheetContent bodies for a ColumnScope, each with sample AmwayInfo and a
 * dismiss callback that does nothing.
 */
package emmo.golite.app.ui.screen.amway

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import emmo.golite.app.entity.net.result.AmwayInfo

/**
 * Sets a redemption code with review status "2".
 */
internal val vipTipSheetContent: @Composable ColumnScope.() -> Unit =
    {
        AmwayTipSheetContent(
            amwayInfo = AmwayInfo(redemptionCode = "VIP2024ABCD", reviewStatus = "2"),
            onDismiss = {},
        )
    }

/**
 * Leaves redemptionCode at its default and sets review status "3" with a fail reason.
 */
internal val screenshotTipSheetContent: @Composable ColumnScope.() -> Unit =
    {
        AmwayTipSheetContent(
            amwayInfo = AmwayInfo(
                reviewStatus = "3",
                failReason = "截图不清晰，请重新上传个人主页截图",
            ),
            onDismiss = {},
        )
    }
