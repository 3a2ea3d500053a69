package emmo.golite.app.ui.screen.pk

/**
 * Only VIEW_ONLY is not a preview.
 */
enum class PkDetailMode {
    VIEW_ONLY,      // 纯查看模式
    CREATE_PREVIEW, // 创建时的预览模式
    JOIN_PREVIEW    // 加入时的预览模式
}
