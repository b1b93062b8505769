/*
 * Tests of registration. Each test starts Host and clears any sign-in, then works through the
 * FirebaseAuth instance, either creating a user before the activity opens or checking the current
 * user afterwards. With nobody signed in, the activity shows "Joining Now" and checks the four
 * fields before creating an account and asking for email verification; the verification dialog can
 * resend the mail and change the address. With a verified user the activity opens the home screen.
 * With an unverified one it must store user id "2" after the server answers and open login, and a
 * server that is down or answers "[]" leads to Try Again.
 */
package com.zallatia.thelight

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import com.google.android.material.textfield.TextInputLayout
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
class RegisterActivityTest {

    private lateinit var auth: FirebaseAuth

    @Before
    fun setUp() {
        Host.start()
        // Runs before the activity opens, so nobody is signed in unless a test creates a user
        // itself.
        Host.forgetSignIn()
        auth = FirebaseAuth.getInstance()
    }

    private fun open() = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()

    /**
     * Fills all four fields, then presses Register. Each call overwrites the earlier values, so a
     * test can satisfy one more check at a time.
     */
    private fun RegisterActivity.register(email: String, name: String, password: String, confirm: String) {
        findViewById<EditText>(R.id.reg_email).setText(email)
        findViewById<EditText>(R.id.reg_name).setText(name)
        findViewById<EditText>(R.id.reg_password).setText(password)
        findViewById<EditText>(R.id.reg_confirm_password).setText(confirm)
        Host.click(this, "Register")
    }

    /**
     * Gives null when the field has no error set.
     */
    private fun RegisterActivity.error(id: Int) = findViewById<EditText>(id).error?.toString()

    @Test
    fun nobodySignedInIsJoiningAndTheFieldsAreCheckedInOrder() {
        val activity = open()
        // Shown as soon as the activity opens, because nobody is signed in.
        assertEquals("Joining Now", ShadowToast.getTextOfLatestToast())
        // Each call fills one more field, so the errors show the order of the checks: email first,
        // then name, then password against confirmation.
        activity.register("", "", "", "")
        assertEquals("Email can't be empty", activity.error(R.id.reg_email))
        activity.register("ruth@example.com", "", "", "")
        assertEquals("Name Required", activity.error(R.id.reg_name))
        activity.register("ruth@example.com", "Ruth Adeyemi", "secret1", "secret2")
        assertEquals("password mismatch", activity.error(R.id.reg_confirm_password))
        // None of the rejected attempts may have created an account.
        assertNull(auth.currentUser)
    }

    @Test
    fun validInputCreatesTheAccountAndAsksForVerification() {
        val activity = open()
        activity.register("ruth@example.com", "Ruth Adeyemi", "secret1", "secret1")
        // The dialog appears only after the account has been created, at which point the progress
        // bar must already be hidden.
        Host.waitFor("the verification dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("ruth@example.com", auth.currentUser!!.email)
        assertEquals("Ruth Adeyemi", auth.currentUser!!.displayName)
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.register_pb).visibility)
    }

    @Test
    fun verificationDialogResendsTheMailAndChangesTheEmail() {
        open().register("ruth@example.com", "Ruth Adeyemi", "secret1", "secret1")
        Host.waitFor("the verification dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        Host.click(dialog.window!!.decorView, "Resend email")
        Host.waitFor("the resend toast") { ShadowToast.getTextOfLatestToast() == "verification code sent to email" }
        // Clears the recorded toasts, so that the later wait for the same text cannot pass on this
        // one.
        ShadowToast.reset()

        val change = dialog.findViewById<Button>(R.id.change_email_button)
        val field = dialog.findViewById<TextInputLayout>(R.id.change_email_field)
        // The first click only reveals the email field and relabels the button "update email".
        change.performClick()
        assertEquals(View.VISIBLE, field.visibility)
        assertEquals("update email", change.text.toString())

        dialog.findViewById<EditText>(R.id.dialog_email).setText("ruth.adeyemi")
        // A badly formed address must fail with the message the auth layer gives, leaving the
        // button as "update email".
        change.performClick()
        Host.waitFor("the failure toast") { ShadowToast.getTextOfLatestToast() == "The email address is badly formatted." }
        assertEquals("update email", change.text.toString())

        dialog.findViewById<EditText>(R.id.dialog_email).setText("ruth.adeyemi@example.com")
        change.performClick()
        // A valid address hides the field again, restores "change email", updates the signed-in
        // user and sends the mail to the new address.
        Host.waitFor("the change to finish") { change.text.toString() == "change email" }
        assertEquals(View.GONE, field.visibility)
        assertEquals("ruth.adeyemi@example.com", auth.currentUser!!.email)
        Host.waitFor("the mail to the new address") { ShadowToast.getTextOfLatestToast() == "verification code sent to email" }
    }

    @Test
    fun userWhoVerifiedTheEmailGoesHome() {
        // The user is created and verified before the activity opens, so the activity starts with
        // a signed-in, verified user.
        auth.createUserWithEmailAndPassword("ruth@example.com", "secret1")
        auth.markEmailVerified("ruth@example.com")
        val activity = open()
        Host.waitFor("the next screen") { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun unverifiedUserIsAddedToTheServerThenLogsIn() {
        auth.createUserWithEmailAndPassword("daniel@example.com", "secret1")
        val activity = open()
        Host.waitFor("the login screen") { activity.isFinishing }
        // "2" is the id the test expects from the server's answer; a new AppPreferences on the
        // same activity reads the stored value.
        assertEquals("2", AppPreferences(activity).userId)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun withTheServerDownTryAgainPostsTheUserAgain() {
        auth.createUserWithEmailAndPassword("daniel@example.com", "secret1")
        Host.serverDown()
        val activity = open()
        Host.checkTryAgainOnceTheServerIsBack(activity)
        assertEquals("2", AppPreferences(activity).userId)
    }

    @Test
    fun replyWithoutTheUserOffersTryAgain() {
        auth.createUserWithEmailAndPassword("daniel@example.com", "secret1")
        // A reply that contains no user must leave the screen open on Try Again instead of moving
        // on.
        Host.serverAnswers("[]")
        val activity = open()
        Host.waitForTryAgain(activity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun loginLinkOpensLogin() {
        val activity = open()
        Host.click(activity, "Have an account? Login")
        // The link both closes the registration screen and starts login.
        assertTrue(activity.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
