package cn.dorvovel.sixsixsix.bean

/**
 * The server's update info: adOption turns the ads on, updateOption shows toast on resume.
 */
data class Update(
    val adOption: Boolean = false,
    val updateOption: Boolean = false,
    val toast: String = ""
)
