/*
 * Launches the app's launcher activity under Robolectric with native graphics, then prints every
 * visible text and renders the screen to a PNG. The servers start once in @BeforeClass, before any
 * activity exists. After two seconds of looper time, texts walks the classic view tree and, at
 * each ViewGroup that is a Compose root, its semantics tree too. The activity's decor view and the
 * newest dialog's decor view are both printed and drawn onto one bitmap.
 */
package com.galnevex.dalravex.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.galnevex.dalravex.DalraVexApplication
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import androidx.compose.ui.semantics.getOrNull

/**
 * The README's start command (not a test; surefire runs it only when named):
 * starts the stand-in servers, launches the app's launcher activity under Robolectric, prints the texts on
 * screen and writes a PNG of it to target/app-start.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = DalraVexApplication::class)
class AppStart {
    companion object {
        @BeforeClass @JvmStatic
        fun servers() {
            val api = StandIns.start()
            println("[start] stand-in API on ${api.baseUrl}")
        }
    }

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // getLaunchIntentForPackage returns null when no launcher activity is registered, hence
        // the explicit start by class name.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).setClassName(context, "com.galnevex.dalravex.activity.LoginActivity")
        println("[start] application ${context.applicationContext.javaClass.name}, launcher ${launcher.component?.className}")
        // use closes the scenario, destroying the activity, after the block even if it throws.
        ActivityScenario.launch<Activity>(launcher).use { scenario ->
            repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
            scenario.onActivity { activity ->
                val roots = listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.window?.decorView)
                println("[start] on screen (${activity.javaClass.simpleName}):")
                roots.forEach { root -> texts(root).forEach { println("  $it") } }
                val decor = activity.window.decorView
                // A view not yet laid out has size 0, and createBitmap needs at least 1 x 1, so
                // each side is raised to 1.
                val w = decor.width.coerceAtLeast(1); val h = decor.height.coerceAtLeast(1)
                val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // The dialog decor is drawn after the activity's, so it lands on top, at the
                // canvas origin.
                roots.forEach { it.draw(canvas) }
                val out = File("target/app-start.png")
                // The quality argument is ignored for PNG, which is lossless.
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("[start] screen written to ${out.absolutePath}")
            }
        }
    }

    private fun texts(view: View): List<String> = when {
        // isShown requires the view and all its ancestors to be visible; blank texts are skipped.
        view is TextView && view.isShown && view.text.isNotBlank() -> listOf(view.text.toString())
        // Children first, then the group's own Compose texts; composeTexts gives an empty list for
        // groups that are not Compose roots.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } + composeTexts(view)
        else -> emptyList()
    }

    /** Texts of a Compose root, read from its semantics. */
    private fun composeTexts(view: View): List<String> {
        // Only views implementing RootForTest have a semantics owner to read.
        val owner = view as? androidx.compose.ui.node.RootForTest ?: return emptyList()
        val out = mutableListOf<String>()
        fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
            node.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text)?.forEach { out += it.text }
            // Editable text is bracketed so input fields can be told apart from labels.
            node.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
            node.children.forEach { walk(it) }
        }
        // The unmerged tree keeps each text node separate instead of merging it into its parent.
        walk(owner.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }
}
