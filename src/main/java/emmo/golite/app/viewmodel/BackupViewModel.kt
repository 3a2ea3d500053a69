/*
 * Exposes backup and restore methods whose empty bodies do nothing.
 */
package emmo.golite.app.viewmodel

import androidx.lifecycle.ViewModel

class BackupViewModel : ViewModel() {
    fun backup() {
    }

    fun restore() {
    }
}
