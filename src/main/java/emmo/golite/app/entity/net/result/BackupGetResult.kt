/*
 * Holds a file URL and its MD5 string, both mutable and empty by default.
 */
package emmo.golite.app.entity.net.result

class BackupGetResult {
    var fileUrl:String=""
    var fileMd5:String=""
}
