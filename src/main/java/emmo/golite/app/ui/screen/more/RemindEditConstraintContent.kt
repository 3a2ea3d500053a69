/*
 * Places two tappable images inside the caller's ConstraintLayout: a delete image that passes the
 * nav controller and current record to delete, and a larger add image that passes the view model,
 * record and three shake flags to add. The constrainAs blocks set no constraints here.
 */
package emmo.golite.app.ui.screen.more

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.navigation.NavHostController
import emmo.golite.app.expand.glScaleClick
import emmo.golite.app.view.GLResImage
import emmo.golite.app.viewmodel.RemindEditViewModel

/**
 * Content of the remind edit ConstraintLayout: a delete button, shown only for an
 * existing reminder (id > 0), and the add/save button.
 */
@Composable
fun ConstraintLayoutScope.RemindEditConstraintContent(
    id: Long,
    remindRecord: State<RemindRecord?>,
    navController: NavHostController,
    editViewModel: RemindEditViewModel,
    isNameShake: MutableState<Boolean>,
    isTimeShake: MutableState<Boolean>,
    isWeekdaysShake: MutableState<Boolean>
) {
    // Both references are created whatever id is; deleteRef is attached only when the delete image
    // is composed.
    val (deleteRef, addRef) = createRefs()
    if (id > 0) {
        GLResImage(
            emmo.golite.app.R.mipmap.ic_delete,
            Modifier
                .size(30.dp)
                .constrainAs(deleteRef) {
                }
                .glScaleClick {
                    //删除
                    delete(navController, remindRecord)
                }
        )
    }

    // The shake flags go in as MutableState so add can change them; this image is composed for
    // every id.
    GLResImage(
        emmo.golite.app.R.mipmap.ic_add,
        Modifier
            .size(56.dp)
            .constrainAs(addRef) {
            }
            .glScaleClick {
                //添加, 保存
                add(editViewModel, navController, remindRecord, isNameShake, isTimeShake, isWeekdaysShake)
            }
    )
}
