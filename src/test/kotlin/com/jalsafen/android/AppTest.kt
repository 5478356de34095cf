package com.jalsafen.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.github.ybq.android.spinkit.style.DoubleBounce
import com.google.gson.Gson
import com.jalsafen.android.activities.decider.DeciderActivity
import com.jalsafen.android.activities.login.LoginActivity
import com.jalsafen.android.activities.splash.SplashActivity
import com.jalsafen.android.activities.web.WebActivity
import com.jalsafen.android.common.Constants
import com.jalsafen.android.model.User
import com.jalsafen.android.stubs.PortalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server on a free
     * port.
     */
    private val server = PortalServer(mapOf("ana@example.com" to "secreta"))
    /**
     * Opened on the Robolectric application, so what saveUser writes here is what the activities
     * under test read back.
     */
    private val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("pref_preferences", Context.MODE_PRIVATE)

    @Before
    fun pointAtServer() {
        // The value always ends with a slash, which Retrofit requires of a base URL.
        System.setProperty("api.url", server.url)
    }

    @After
    fun stopServer() {
        System.clearProperty("api.url")
        // Frees the port; a closed server refuses later connections, which one test relies on.
        server.close()
    }

    /** Runs the main looper until [done] holds: Retrofit answers on its own thread, then posts to the main one. */
    private fun <T> awaitMain(done: () -> T?): T {
        // 250 rounds with a 20 ms sleep give about five seconds before the wait fails.
        repeat(250) {
            // Runs what is queued on the main looper, including callbacks that Retrofit posted
            // from its own thread.
            shadowOf(Looper.getMainLooper()).idle()
            // A non-null result ends the wait and is returned; null means poll again.
            done()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * commit writes synchronously, so the value is stored before the activity under test is built
     * and reads it.
     */
    private fun saveUser(email: String, password: String) =
        preferences.edit().putString("pref_user", Gson().toJson(User(email, password))).commit()

    /**
     * Gives null when no user was saved, since Gson returns null for a null JSON string.
     */
    private fun savedUser() = Gson().fromJson(preferences.getString("pref_user", null), User::class.java)

    /**
     * Each call takes one intent off the shadow's queue of started activities, so repeated polling
     * never sees the same start twice; null when nothing was started.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    /** Starts Splash with the saved user and returns the screen that it opens after its 700 ms. */
    private fun afterSplash(intent: Intent? = null): String {
        // setup runs create, start and resume, so the splash timer is already scheduled.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Advances the paused clock past the delay; with a saved user the next screen may still
        // depend on the server's reply, hence the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        return awaitMain { started(splash) }
    }

    /** Types into the login screen, with the keyboard up, and sends with the password field's keyboard action. */
    private fun sendLogin(email: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val passwordField = login.findViewById<EditText>(R.id.login_et_password)
        // The keyboard is shown first so a test can check that sending the form hides it.
        keyboard(login).showSoftInput(passwordField, 0)
        login.findViewById<EditText>(R.id.login_et_email).setText(email)
        passwordField.setText(password)
        // The send action stands for pressing the keyboard's send key and must start the login
        // call.
        passwordField.onEditorAction(EditorInfo.IME_ACTION_SEND)
        return login
    }

    private fun keyboard(activity: Activity) = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * Polls until a Snackbar text view exists, since it is added only once the failed reply
     * reaches the main thread.
     */
    private fun snackbarText(login: LoginActivity) =
        awaitMain { login.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }

    private fun assertOpenedLink(activity: Activity, url: String) {
        // Takes the next started intent off the queue, so each click in assertOpensLinks is
        // checked against its own intent.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse(url), view.data)
    }

    /**
     * Each pair is a view id and the link that clicking it must open with ACTION_VIEW.
     */
    private fun assertOpensLinks(activity: Activity, vararg links: Pair<Int, Constants.WEB>) {
        for ((id, link) in links) {
            activity.findViewById<View>(id).performClick()
            assertOpenedLink(activity, link.url)
        }
    }

    @Test
    fun launcherWithoutSavedUserOpensDeciderAfter700ms() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest's launcher intent must name SplashActivity; that same intent then starts
        // it.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // At 600 ms nothing may have started; peek leaves the queue intact, and the next 100 ms
        // reaches 700 ms, when Decider must start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(DeciderActivity::class.java.name, started(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun savedUserLogsInToWebOrFallsBackToDecider() {
        // Correct password leads to Web; the same email with a wrong one falls back to Decider,
        // each through a fresh splash.
        saveUser("ana@example.com", "secreta")
        assertEquals(WebActivity::class.java.name, afterSplash())
        saveUser("ana@example.com", "otra")
        assertEquals(DeciderActivity::class.java.name, afterSplash())
    }

    @Test
    fun urlExtraOpensTheLinkAndCloses() {
        val link = "https://app.portal.example/cursos/1"
        // With a url extra, the link must be opened during setup, without any clock advance.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent().putExtra("url", link)).setup().get()
        assertOpenedLink(splash, link)
        assertTrue(splash.isFinishing)

        // Extras without "url", e.g. a notification's other data, start as usual.
        assertEquals(DeciderActivity::class.java.name, afterSplash(Intent().putExtra("tipo", "aviso")))
    }

    @Test
    fun deciderOpensLoginSignUpAndWhatsApp() {
        val decider = Robolectric.buildActivity(DeciderActivity::class.java).setup().get()
        // The login button starts LoginActivity; the other two views open web links.
        decider.findViewById<View>(R.id.decider_btn_login).performClick()
        assertEquals(LoginActivity::class.java.name, started(decider))
        assertOpensLinks(decider, R.id.decider_btn_signUp to Constants.WEB.SignUp, R.id.decider_iv_whatsApp to Constants.WEB.WhatsApp)
    }

    @Test
    fun loginWithMatchingAccountSavesUserAndOpensWeb() {
        val login = sendLogin("ana@example.com", "secreta")
        // Checked before the looper runs anything else: sending must hide the keyboard at once.
        assertFalse(shadowOf(keyboard(login)).isSoftInputVisible)

        assertEquals(WebActivity::class.java.name, awaitMain { started(login) })
        assertTrue(login.isFinishing)
        assertEquals(User("ana@example.com", "secreta"), savedUser())
        // The manifest must keep backup off while the password sits in preferences.
        assertEquals(0, login.applicationInfo.flags and ApplicationInfo.FLAG_ALLOW_BACKUP)
    }

    @Test
    fun loginWithWrongPasswordShowsRedSnackbar() {
        val login = sendLogin("ana@example.com", "otra")
        val text = snackbarText(login)
        assertEquals(login.getString(R.string.login_error), text.text.toString())
        // The Snackbar's background is the text view's grandparent, and its colour must be
        // c_red_dark.
        assertEquals(login.getColor(R.color.c_red_dark), ((text.parent.parent as View).background as ColorDrawable).color)
        // A rejected login starts no screen and stores no user.
        assertNull(started(login))
        assertNull(savedUser())
    }

    @Test
    fun loginOpensForgotPasswordAndWhatsApp() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertOpensLinks(login, R.id.login_tv_forgotPassword to Constants.WEB.RestorePassword, R.id.login_iv_whatsApp to Constants.WEB.WhatsApp)
    }

    @Test
    fun httpErrorAndNoServerLeadToDeciderAndSnackbar() {
        // Keeps the port of a server that is already closed, so connecting to it is refused.
        val refused = PortalServer(emptyMap()).run { close(); url }
        saveUser("ana@example.com", "secreta")
        // Two failures: a path with no handler, which the JDK server answers with 404, and a
        // refused connection.
        for (url in listOf(server.url + "missing/", refused)) {
            System.setProperty("api.url", url)
            // The url is the assertion message, naming the case; the correct saved user still must
            // not reach Web.
            assertEquals(url, DeciderActivity::class.java.name, afterSplash())
            val login = sendLogin("ana@example.com", "secreta")
            assertEquals(url, login.getString(R.string.login_error), snackbarText(login).text.toString())
        }
    }

    @Test
    fun webShowsSpinnerUntilVisibleKeepsLinksInsideAndGoesBack() {
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val webView = web.findViewById<WebView>(R.id.web_webView)
        val spinner = web.findViewById<ProgressBar>(R.id.web_progressBar)
        val faded = web.findViewById<View>(R.id.web_fadedRl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(spinner.indeterminateDrawable is DoubleBounce)
        assertEquals(View.VISIBLE, spinner.visibility)
        assertEquals(View.VISIBLE, faded.visibility)

        val client = shadowOf(webView).webViewClient
        // The first visible page must hide both the spinner and its faded overlay.
        client.onPageCommitVisible(webView, Constants.API.Production.url)
        assertEquals(View.GONE, spinner.visibility)
        assertEquals(View.GONE, faded.visibility)

        val link = "https://app.portal.example/cursos"
        // Links load in the same WebView instead of leaving the app.
        client.shouldOverrideUrlLoading(webView, link)
        assertEquals(link, shadowOf(webView).lastLoadedUrl)

        // The shadow keeps no history of its own: the posted page and the link enter it as a WebView records them.
        shadowOf(webView).pushEntryToHistory(Constants.API.Production.url)
        shadowOf(webView).pushEntryToHistory(link)
        // With two entries, back steps within the WebView; the second back, with nothing earlier
        // left, finishes the screen.
        web.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(web.isFinishing)
        web.onBackPressed()
        assertTrue(web.isFinishing)
    }

    @Test
    fun logOutUrlSavesEmptyUserAndOpensSplash() {
        saveUser("ana@example.com", "secreta")
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val webView = web.findViewById<WebView>(R.id.web_webView)
        // Seeing the log-out URL in history must overwrite the stored user with empty strings and
        // restart at Splash.
        shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, Constants.WEB.LogOut.url, false)
        assertEquals(User("", ""), savedUser())
        assertEquals(SplashActivity::class.java.name, started(web))
        assertTrue(web.isFinishing)
    }
}
