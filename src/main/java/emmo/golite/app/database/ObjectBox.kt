package emmo.golite.app.database

import android.content.Context
import emmo.golite.app.entity.db.MyObjectBox
import io.objectbox.BoxStore

object ObjectBox {

    private lateinit var store: BoxStore

    /**
     * Calling this before init throws UninitializedPropertyAccessException, so init must run
     * first.
     */
    fun getStore(): BoxStore {
        return store
    }

    fun init(context: Context) {
        store = MyObjectBox.builder().androidContext(context).build()
    }

}
