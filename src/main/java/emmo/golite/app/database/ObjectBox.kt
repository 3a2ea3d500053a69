package emmo.golite.app.database

import android.content.Context
import emmo.golite.app.entity.db.MyObjectBox
import io.objectbox.BoxStore

object ObjectBox {

    /**
     * Reading this before init throws UninitializedPropertyAccessException, so init must run
     * first.
     */
    lateinit var store: BoxStore
        private set

    fun init(context: Context) {
        store = MyObjectBox.builder().androidContext(context).build()
    }

}
