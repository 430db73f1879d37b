/*
 * Holds a platform's name, package name and time as plain strings.
 */
package cn.dorvovel.sixsixsix.bean

data class PlatForm(
    val name: String,
    val pkgName: String,
    val time: String
)
