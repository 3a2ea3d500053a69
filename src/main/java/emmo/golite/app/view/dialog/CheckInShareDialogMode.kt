/*
 * Distinguishes the two modes a check-in share dialog can be opened in.
 */
package emmo.golite.app.view.dialog

enum class CheckInShareDialogMode {
    Share, // 分享使用
    Success // 打卡成功使用
}
