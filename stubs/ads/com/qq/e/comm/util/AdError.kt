/*
 * Stand-in for the ad SDK, which is not served here: it serves no ad. Only the members the app calls.
 */
package com.qq.e.comm.util

class AdError(val errorCode: Int, val errorMsg: String)
