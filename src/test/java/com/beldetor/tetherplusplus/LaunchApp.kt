/*
 * Finds the launcher intent through the package manager and loads the activity class it names by
 * reflection. The activity is driven through Robolectric's setup, and the view tree is then walked
 * from the decor view.
 */
package com.beldetor.tetherplusplus

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start under its host: launches the manifest's launcher activity and prints what the
 * main screen shows. Left out of the test run; README names the command.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    private fun show(view: View) {
        // A hidden view ends the walk for its whole subtree. A visible TextView with text prints
        // one indented line, and view groups recurse into each child in order.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // The !! makes the run fail if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        println("${app.javaClass.simpleName} started ${type.simpleName}:")
        show(activity.window.decorView)
    }
}
