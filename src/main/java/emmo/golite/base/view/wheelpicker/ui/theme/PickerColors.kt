/*
 * Holds the picker's color set as Compose snapshot state, so composables that read a color through
 * its getter recompose when the value changes. copy builds a separate instance, while
 * updateColorsFrom writes new values into this one in place.
 */
package emmo.golite.base.view.wheelpicker.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

class PickerColors internal constructor(
    primary: Color,
    textPrimary: Color,
    textSecondary: Color,
    background: Color,
    onBackground: Color,
    error: Color,
    isLight: Boolean
) {
    /**
     * Each color is a private var backed by mutableStateOf behind a read-only getter, so outside
     * code can read it but only code in this class can write it.
     */
    private var _primary by mutableStateOf(primary)
    val primary: Color get() = _primary

    private var _textSecondary by mutableStateOf(textSecondary)
    val textSecondary: Color get() = _textSecondary

    private var _textPrimary by mutableStateOf(textPrimary)
    val textPrimary: Color get() = _textPrimary

    private var _error by mutableStateOf(error)
    val error: Color get() = _error

    private var _background by mutableStateOf(background)
    val background: Color get() = _background

    private var _onbackground by mutableStateOf(onBackground)
    val onbackground: Color get() = _onbackground

    /**
     * Unlike the colors, isLight is exposed directly, with its setter limited to this module.
     */
    var isLight: Boolean by mutableStateOf(isLight)
        internal set

    /**
     * Every parameter left out keeps this instance's value. For example, copy(error = Color.Red)
     * returns a new PickerColors that matches this one except for error, and this instance is left
     * unchanged.
     */
    fun copy(
        primary: Color = this.primary,
        textPrimary: Color = this.textPrimary,
        textSecondary: Color = this.textSecondary,
        error: Color = this.error,
        background: Color = this.background,
        onBackground: Color = this.onbackground,
        isLight: Boolean = this.isLight
    ): PickerColors {
        return PickerColors(
            primary = primary, textPrimary = textPrimary, textSecondary = textSecondary,
            background = background, onBackground = onBackground, error = error, isLight = isLight
        )
    }

    /**
     * Assigns into the existing state instead of replacing the object, so every holder of this
     * reference reads the new values.
     */
    fun updateColorsFrom(other: PickerColors) {
        this._primary = other.primary
        this._textPrimary = other.textPrimary
        this._textSecondary = other.textSecondary
        this._background = other.background
        this._error = other.error
    }
}
