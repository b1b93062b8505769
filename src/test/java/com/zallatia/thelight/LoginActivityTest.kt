/*
 * Tests the login screen, with the sign-in state forgotten before each test so that accounts and
 * signed-in users from one test do not carry over. Each test sets up an account and opens
 * LoginActivity. It then types into the two fields, clicks Login, and waits for the toast or next
 * screen the background sign-in produces. The tests also cover the register link and the
 * forgot-password dialog.
 */
package com.zallatia.thelight

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar

import com.google.firebase.auth.FirebaseAuth
import com.zallatia.thelight.activities.MainActivity
import com.zallatia.thelight.auth.LoginActivity
import com.zallatia.thelight.auth.RegisterActivity
import com.zallatia.thelight.utils.AppPreferences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private lateinit var auth: FirebaseAuth

    @Before
    fun setUp() {
        Host.start()
        // forgetSignIn clears the FirebaseAuth singleton, so getInstance below returns a fresh
        // instance without the previous test's signed-in user.
        Host.forgetSignIn()
        auth = FirebaseAuth.getInstance()
    }

    /** An account as registering leaves it: signed in, and verified once its link was opened. */
    private fun account(email: String, verified: Boolean) {
        auth.createUserWithEmailAndPassword(email, "secret1")
        if (verified) auth.markEmailVerified(email)
    }

    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.login(email: String, password: String) {
        findViewById<EditText>(R.id.log_email).setText(email)
        findViewById<EditText>(R.id.log_password).setText(password)
        // Host.click idles the main looper after the tap, so validation errors can be read
        // straight away. Results from the background sign-in still need waitFor.
        Host.click(this, "Login")
    }

    private fun LoginActivity.spinner() = findViewById<ProgressBar>(R.id.login_pb).visibility

    @Test
    fun emptyEmailThenEmptyPasswordGetTheirErrors() {
        val activity = open()
        // With both fields empty, only the email error is checked. The password error is checked
        // once an email is filled.
        activity.login("", "")
        assertEquals("Email can't be empty", activity.findViewById<EditText>(R.id.log_email).error)
        activity.login("grace@example.com", "")
        assertEquals("Password is empty", activity.findViewById<EditText>(R.id.log_password).error)
    }

    @Test
    fun wrongPasswordToastsAndStopsTheSpinner() {
        account("grace@example.com", true)
        val activity = open()
        activity.login("grace@example.com", "wrong-password")
        Host.waitFor("the failure toast") {
            ShadowToast.getTextOfLatestToast() == "The password is invalid or the user does not have a password."
        }
        // The spinner must be hidden again after a failed sign-in, so the form is usable for
        // another attempt.
        assertEquals(View.GONE, activity.spinner())
    }

    @Test
    fun unverifiedAccountGetsANewVerificationMail() {
        account("ruth@example.com", false)
        val activity = open()
        activity.login("ruth@example.com", "secret1")
        Host.waitFor("the verification toast") {
            ShadowToast.getTextOfLatestToast() == "You need to verify your email address. verification sent to your inbox"
        }
        assertEquals(View.GONE, activity.spinner())
        // No activity is started, so an unverified account stays on the login screen after the new
        // mail is sent.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun verifiedAccountStoresItsServerIdAndOpensHome() {
        account("grace@example.com", true)
        val activity = open()
        activity.login("grace@example.com", "secret1")
        Host.waitFor("the home screen") { activity.isFinishing }
        // The stored id is the one the server returns for this account, here "1".
        assertEquals("1", AppPreferences(activity).userId)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun withTheServerDownTryAgainFetchesTheIdAgain() {
        account("grace@example.com", true)
        // Sign-in succeeds, but the screen cannot reach the server for the id. The Host check
        // restores the server before clicking Try Again, and the id must then be stored.
        Host.serverDown()
        val activity = open()
        activity.login("grace@example.com", "secret1")
        Host.checkTryAgainOnceTheServerIsBack(activity)
        assertEquals("1", AppPreferences(activity).userId)
    }

    @Test
    fun replyWithoutTheUserOffersTryAgain() {
        account("grace@example.com", true)
        // A server that replies with an empty JSON array has no entry for the user. This counts as
        // a failure, just as an unreachable server does.
        Host.serverAnswers("[]")
        val activity = open()
        activity.login("grace@example.com", "secret1")
        Host.waitForTryAgain(activity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun registerLinkOpensRegisterOnlyWhenNobodyIsSignedIn() {
        val first = open()
        Host.click(first, "No account yet? Register")
        assertEquals(RegisterActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)

        // An account that is not yet verified still counts as signed in for the register link, so
        // the second screen shows a toast instead of opening RegisterActivity.
        account("grace@example.com", false)
        val second = open()
        Host.click(second, "No account yet? Register")
        assertEquals("You have an account already with grace@example.com", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(second).nextStartedActivity)
    }

    @Test
    fun forgotPasswordDialogChecksTheEmailAndSendsTheResetMail() {
        account("grace@example.com", false)
        val activity = open()
        Host.click(activity, "Forgot password?")
        val cancelled = ShadowDialog.getLatestDialog()
        // Cancel closes the dialog without sending a mail, and a new dialog is then opened for the
        // submit checks.
        Host.click(cancelled.window!!.decorView, "Cancel")
        assertFalse(cancelled.isShowing)

        Host.click(activity, "Forgot password?")
        val dialog = ShadowDialog.getLatestDialog()
        val email = dialog.findViewById<EditText>(R.id.fo_email)
        Host.click(dialog.window!!.decorView, "Submit")
        assertEquals("You must provide email", email.error)

        email.setText("nobody@example.com")
        Host.click(dialog.window!!.decorView, "Submit")
        Host.waitFor("the failure toast") {
            ShadowToast.getTextOfLatestToast() == "There is no user record corresponding to this identifier."
        }
        // A failed reset keeps the dialog open so the email can be corrected.
        assertTrue(dialog.isShowing)

        email.setText("grace@example.com")
        Host.click(dialog.window!!.decorView, "Submit")
        Host.waitFor("the dialog to close") { !dialog.isShowing }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Password reset link as been sent to your email."))
    }
}
