/*
 * Three pressed-color targets: background, foreground, or none.
 */
package emmo.golite.app.expand

enum class PressedColorType {
    BACKGROUND,
    FOREGROUND,
    NONE;
}
