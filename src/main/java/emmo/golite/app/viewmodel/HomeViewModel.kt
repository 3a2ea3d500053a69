/*
 * Holds the home screen's UI state: the selected page, whether each dialog is visible, and the
 * values some dialogs open with. Each visibility flag is a MutableStateFlow<Boolean> exposed
 * read-only and driven by a show/hide pair of methods. The flags are independent, so nothing here
 * stops several dialogs from being visible at once. The BMI, body fat and fasting-time show
 * methods store their argument before raising the flag, so code reacting to the flag finds the new
 * value. Every method is a plain assignment, with no I/O or coroutines.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class HomeViewModel : ViewModel() {
    private val _pageIndex = MutableStateFlow(0)
    val pageIndex = _pageIndex.asStateFlow()

    private val _isShowWeightDialog = MutableStateFlow(false)
    val isShowWeightDialog = _isShowWeightDialog.asStateFlow()

    private val _isShowStickerDialog = MutableStateFlow(false)
    val isShowStickerDialog = _isShowStickerDialog.asStateFlow()

    /**
     * Starts at the creation time of the view model, not the time the dialog opens.
     * showWeightDialog leaves it untouched, so it keeps whatever setWeightDialogDefaultDate last
     * wrote.
     */
    private val _weightDialogDefaultDate = MutableStateFlow(System.currentTimeMillis())
    val weightDialogDefaultDate = _weightDialogDefaultDate.asStateFlow()

    private val _isShowBmiDialog = MutableStateFlow(false)
    val isShowBmiDialog = _isShowBmiDialog.asStateFlow()

    /**
     * Keeps its last value after hideBmiDialog; only showBmiDialog replaces it.
     */
    private val _bmiValue = MutableStateFlow(0.0)
    val bmiValue = _bmiValue.asStateFlow()

    private val _isShowEndFastingConfirmDialog = MutableStateFlow(false)
    val isShowEndFastingConfirmDialog = _isShowEndFastingConfirmDialog.asStateFlow()

    private val _isShowSaveFastingDialog = MutableStateFlow(false)
    val isShowSaveFastingDialog = _isShowSaveFastingDialog.asStateFlow()


    /**
     * The fasting start and end times are plain properties, not flows, so writes to them are not
     * observed. Readers pick them up when the matching time dialog's flag turns true. Both start
     * at creation time.
     */
    var fastingStartTime: Long = System.currentTimeMillis()
    private val _isShowFastingStartTimeDialog = MutableStateFlow(false)
    val isShowFastingStartTimeDialog = _isShowFastingStartTimeDialog.asStateFlow()

    var fastingEndTime: Long = System.currentTimeMillis()
    private val _isShowFastingEndTimeDialog = MutableStateFlow(false)
    val isShowFastingEndTimeDialog = _isShowFastingEndTimeDialog.asStateFlow()

    private val _isShowFastingFeelDialog = MutableStateFlow(false)
    val isShowFastingFeelDialog = _isShowFastingFeelDialog.asStateFlow()

    private val _isShowWaterDialog = MutableStateFlow(false)
    val isShowWaterDialog = _isShowWaterDialog.asStateFlow()

    private val _isShowWaterTimeDialog = MutableStateFlow(false)
    val isShowWaterTimeDialog = _isShowWaterTimeDialog.asStateFlow()

    private val _isShowCaffeineDialog = MutableStateFlow(false)
    val isShowCaffeineDialog = _isShowCaffeineDialog.asStateFlow()

    private val _isShowCaffeineTimeDialog = MutableStateFlow(false)
    val isShowCaffeineTimeDialog = _isShowCaffeineTimeDialog.asStateFlow()

    private val _isShowCaloriePlanDialog = MutableStateFlow(false)
    val isShowCaloriePlanDialog = _isShowCaloriePlanDialog.asStateFlow()

    private val _isShowContactUsDialog = MutableStateFlow(false)
    val isShowContactUsDialog = _isShowContactUsDialog.asStateFlow()

    private val _isShowBloggerDialog = MutableStateFlow(false)
    val isShowBloggerDialog = _isShowBloggerDialog.asStateFlow()

    private val _isShowBodyFatDialog = MutableStateFlow(false)
    val isShowBodyFatDialog = _isShowBodyFatDialog.asStateFlow()
    /**
     * Starts at creation time and is replaced only by showBodyFatDialog.
     */
    private val _bodyFatDialogDate = MutableStateFlow(System.currentTimeMillis())
    val bodyFatDialogDate = _bodyFatDialogDate.asStateFlow()


    /**
     * Calling a show method while its dialog is already visible writes an equal value. A StateFlow
     * does not re-emit an equal value, so the call has no visible effect.
     */
    fun showBloggerDialog() {
        _isShowBloggerDialog.value = true
    }
    fun hideBloggerDialog() {
        _isShowBloggerDialog.value = false
    }
    /**
     * Contact Us related methods
     */
    fun showContactUsDialog() {
        _isShowContactUsDialog.value = true
    }
    fun hideContactUsDialog() {
        _isShowContactUsDialog.value = false
    }


    /**
     * Calorie plan related methods
     */
    fun showCaloriePlanDialog() {
        _isShowCaloriePlanDialog.value = true
    }
    fun hideCaloriePlanDialog() {
        _isShowCaloriePlanDialog.value = false
    }


    /**
     * Weight related methods
     */
    fun showWeightDialog() {
        _isShowWeightDialog.value = true
    }
    fun hideWeightDialog() {
        _isShowWeightDialog.value = false
    }
    fun showStickerDialog() {
        _isShowStickerDialog.value = true
    }
    fun hideStickerDialog() {
        _isShowStickerDialog.value = false
    }

    fun setWeightDialogDefaultDate(date: Long) {
        _weightDialogDefaultDate.value = date
    }

    /**
     * BMI related methods
     */
    fun showBmiDialog(bmi: Double) {
        // The BMI is written before the flag, so a collector woken by the flag already finds the
        // new value in bmiValue.
        _bmiValue.value = bmi
        _isShowBmiDialog.value = true
    }

    fun hideBmiDialog() {
        _isShowBmiDialog.value = false
    }


    /**
     * Fasting related methods
     */
    fun showEndFastingConfirmDialog() {
        _isShowEndFastingConfirmDialog.value = true
    }

    fun hideEndFastingConfirmDialog() {
        _isShowEndFastingConfirmDialog.value = false
    }

    fun showSaveFastingDialog() {
        _isShowSaveFastingDialog.value = true
    }

    fun hideSaveFastingDialog() {
        _isShowSaveFastingDialog.value = false
    }

    fun showFastingStartTimeDialog(time:Long) {
        // The time must be stored before the flag, because the time is a plain var that observers
        // can only read when they react to the flag.
        fastingStartTime = time
        _isShowFastingStartTimeDialog.value = true
    }

    fun hideFastingStartTimeDialog() {
        _isShowFastingStartTimeDialog.value = false
    }

    fun showFastingEndTimeDialog(time: Long) {
        // Same order as showFastingStartTimeDialog, applied to fastingEndTime.
        fastingEndTime = time
        _isShowFastingEndTimeDialog.value = true
    }

    fun hideFastingEndTimeDialog() {
        _isShowFastingEndTimeDialog.value = false
    }

    fun showFastingFeelDialog() {
        _isShowFastingFeelDialog.value = true
    }

    fun hideFastingFeelDialog() {
        _isShowFastingFeelDialog.value = false
    }



    /**
     * Water related methods
     */
    fun showWaterDialog() {
        _isShowWaterDialog.value = true
    }
    fun hideWaterDialog() {
        _isShowWaterDialog.value = false
    }
    fun showWaterTimeDialog() {
        _isShowWaterTimeDialog.value = true
    }
    fun hideWaterTimeDialog() {
        _isShowWaterTimeDialog.value = false
    }



    /**
     * Caffeine related methods
     */

    fun showCaffeineDialog() {
        _isShowCaffeineDialog.value = true
    }
    fun hideCaffeineDialog() {
        _isShowCaffeineDialog.value = false
    }
    fun showCaffeineTimeDialog() {
        _isShowCaffeineTimeDialog.value = true
    }
    fun hideCaffeineTimeDialog() {
        _isShowCaffeineTimeDialog.value = false
    }



    /**
     * Body fat related methods
     */
    fun showBodyFatDialog(date: Long) {
        // Date first and flag second, as in showBmiDialog.
        _bodyFatDialogDate.value = date
        _isShowBodyFatDialog.value = true
    }
    fun hideBodyFatDialog() {
        _isShowBodyFatDialog.value = false
    }





    /**
     * Any Int is stored; no range check is made here.
     */
    fun setPageIndex(index: Int){
        _pageIndex.value = index
    }

}
