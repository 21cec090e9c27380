/*
 * Not a test: the README's run command (mvn -q test -Dtest=AppRun). It starts the launcher under
 * Robolectric as a first launch, prints the texts of the privacy dialog, agrees, and prints the
 * home. Where Robolectric ships native graphics for the machine (x86_64 Linux), it also saves each
 * screen as a PNG under target/.
 */
package com.dalvaren.maoqiudaily

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.dalvaren.maoqiudaily.ui.main.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(AppRun.Runner::class)
class AppRun {
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass.also {
        if (NATIVE) System.setProperty("robolectric.graphicsMode", "NATIVE")
    })

    @Test
    fun launch() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        show("privacy", dialog.window!!.decorView)
        dialog.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        dialog.findViewById<View>(R.id.btn_agree).performClick()
        show("home", home.window.decorView)
    }

    private fun show(name: String, root: View) {
        println("== $name")
        printTexts(root)
        if (!NATIVE) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/run-$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.path}")
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    companion object {
        private val NATIVE = System.getProperty("os.name") == "Linux" && System.getProperty("os.arch") in setOf("amd64", "x86_64")
    }
}
