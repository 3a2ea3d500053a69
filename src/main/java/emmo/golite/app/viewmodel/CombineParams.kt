package emmo.golite.app.viewmodel

// 条件数据类
data class CombineParams(val date: Long, val tabIndex: Int, val bodyType: Int, val launchType: Int)
