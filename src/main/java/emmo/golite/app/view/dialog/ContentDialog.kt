/*
 * A two-button confirm dialog built on BeautyDialogView: callers set the title, the content and
 * the optional mOnCheck and mOnCancel callbacks. Either button runs its callback, if one is set,
 * and then dismisses the dialog.
 */
package emmo.golite.app.view.dialog

import android.content.Context
import android.util.AttributeSet
import emmo.golite.app.databinding.DialogContentBinding
import java.lang.reflect.InvocationTargetException

class ContentDialog : BeautyDialogView<DialogContentBinding> {
    var mOnCheck: (() -> Unit)? = null
    var mOnCancel: (() -> Unit)? = null

    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun initView() {
        // The callback runs before dismiss, so it executes while the dialog is still shown.
        binding.imvOk.setOnClickListener {
            mOnCheck?.invoke()
            dismiss()
        }
        binding.imvCancel.setOnClickListener {
            mOnCancel?.invoke()
            dismiss()
        }
    }

    fun setTitle(title: String) = binding.tvTitle.setText(title)

    fun setContent(content: String) = binding.tvContent.setText(content)
}
