/*
 * Shows short toasts built from a custom layout, keeping one shared toast so each new message
 * cancels the one on screen; cancelToast hides it and clears the reference.
 */
package com.belralix.library

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

var toast: Toast? = null
fun cancelToast() {
    if (toast != null) {
        toast!!.cancel()
        toast = null
    }
}

fun Context.showToast(desc: String) {
    if (toast == null) {
        toast = Toast(this)
    } else {
        toast!!.cancel()
        toast = Toast(this)
    }
    val v = View.inflate(this, R.layout.baseres_toast_layout, null)
    val msg = v.findViewById<TextView>(R.id.message)
    if (!TextUtils.isEmpty(desc)) {
        msg!!.text = desc
    }
    toast!!.duration = Toast.LENGTH_SHORT
    toast!!.view = v
    // The offset is measured from the top and is half the screen height, so a 1920 px tall screen
    // gives y = 960.
    toast!!.setGravity(Gravity.TOP, 0, resources.displayMetrics.heightPixels/2)
    toast!!.show()
}
