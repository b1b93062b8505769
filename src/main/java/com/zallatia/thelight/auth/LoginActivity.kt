/*
 * Signs a user in with email and password through Firebase Authentication, then, for verified
 * accounts, posts the email and a stored messaging token to a backend, saves the returned user id
 * in AppPreferences and opens MainActivity. Unverified accounts get a new verification email and
 * stay on this screen. onCreate must run before any handler, because it sets the lateinit fields
 * that every handler reads. The progress bar shown when sign-in starts is hidden again at each end
 * point: failed sign-in, the verification mail result, and the backend reply or error. A password
 * reset dialog and a route to registration share the same FirebaseAuth instance.
 */
package com.zallatia.thelight.auth

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.zallatia.thelight.R
import com.zallatia.thelight.activities.MainActivity
import com.zallatia.thelight.utils.AppPreferences
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONArray
import org.json.JSONException

class LoginActivity : AppCompatActivity() {

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mAuth: FirebaseAuth
    /**
     * Supplies the messaging token sent to the backend and stores the user id the backend returns.
     */
    lateinit var prefs: AppPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        prefs = AppPreferences(this)

        mAuth = FirebaseAuth.getInstance()
    }

    /**
     * Email is checked before password, so only the first empty field gets an error. For example,
     * with both empty only the email error shows. No request is sent then and the progress bar
     * stays hidden.
     */
    fun loginLightUser(view: View) {
        val email = log_email.text.toString()
        val password = log_password.text.toString()

        if (email.isEmpty()) {
            log_email.isFocusable = true
            log_email.error = "Email can't be empty"
        } else if (password.isEmpty()) {
            log_password.isFocusable = true
            log_password.error = "Password is empty"
        } else {
            // Made visible before the asynchronous call; every completion branch below hides it
            // again.
            login_pb.visibility = View.VISIBLE
            // Passing the activity scopes the listener to it, so Play services drops the callback
            // once the activity stops.
            mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        Log.d("LOGIN", "signInWithEmail:success")

                        Log.d("LOGIN", "${task.result}")

                        // After a successful task this is the account that just signed in.
                        val user = mAuth.currentUser

                        Log.d("LOGIN", "${user?.displayName}")
                        Log.d("LOGIN", "${user?.email}")
                        Log.d("LOGIN", "${user?.photoUrl}")
                        Log.d("LOGIN", "${user?.phoneNumber}")

                        // Comparing with true sends a null user down the unverified branch as well
                        // as a user whose flag is false.
                        if (user?.isEmailVerified == true) {
                            // The progress bar stays visible here; fetchUserDetails hides it when
                            // the backend answers.
                            fetchUserDetails(user.email)
                            Log.d("Email Send", "${user.email}")
                        } else {
                            // Each sign-in attempt by an unverified account sends another
                            // verification mail.
                            sendVerificationEmail(user!!)
                        }

                    } else {
                        // If sign in fails, display a message to the user.
                        Log.w("LOGIN", "signInWithEmail:failure", task.exception)
                        login_pb.visibility = View.GONE
                        Toast.makeText(this, "${task.exception?.message}", Toast.LENGTH_LONG).show()

                    }
                }
        }
    }

    /**
     * Both branches hide the progress bar and leave the user on this screen, still signed in to
     * Firebase but not forwarded.
     */
    private fun sendVerificationEmail(user: FirebaseUser) {
        user.sendEmailVerification().addOnCompleteListener {
            if (it.isSuccessful) {
                login_pb.visibility = View.GONE

                Log.d("User", "user not verified")

                Toast.makeText(
                    this,
                    "You need to verify your email address. verification sent to your inbox",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                // task was not successful
                login_pb.visibility = View.GONE

                Log.d("User", "${it.exception?.message}")

                Toast.makeText(this, "${it.exception?.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Sends the email and token as form body parameters and expects a JSON array whose first
     * element holds the user record. The retry action calls this method again with the same email.
     */
    fun fetchUserDetails(email: String?) {

        Log.d("Email Received", email)

        AndroidNetworking.post("https://backend.example/TheLightApp/retrieve_user_details.php")
            .addBodyParameter("email", email)
            .addBodyParameter("firebase_token", prefs.userFcmToken)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray?) {
                    login_pb.visibility = View.GONE

                    Log.d("Email USER", "$response")

                    // A reply without the user is a failure.
                    try {
                        // An empty array makes getJSONObject(0) throw JSONException. For example,
                        // a reply of [] ends in onError and shows the retry snackbar.
                        val userDetails = response?.getJSONObject(0)

                        Log.d("Email USER1", "${userDetails?.getString("id")}")

                        // The id is stored before MainActivity starts, so it is already in
                        // preferences when that screen opens.
                        prefs.saveUserId(userDetails?.getString("id"))


                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        // Finishing removes this screen from the back stack, so pressing back in
                        // MainActivity does not return here.
                        finish()
                    } catch (e: JSONException) {
                        // Calling onError directly gives parse failures the same message and retry
                        // path as network failures.
                        onError(ANError(e))
                    }
                }

                override fun onError(anError: ANError?) {
                    login_pb.visibility = View.GONE

                    Toast.makeText(this@LoginActivity, "Connection Problem", Toast.LENGTH_SHORT).show()

                    // Indefinite length keeps the snackbar up until its action is tapped or it is
                    // dismissed.
                    Snackbar.make(login_layout, "Connection Problem", Snackbar.LENGTH_INDEFINITE)
                        .setAction(
                            "Try Again"
                        ) {
                            fetchUserDetails(email)
                        }.show()
                }
            })
    }

    /**
     * Registration opens only when no signed-in Firebase user has an email. Someone who signed in
     * here but is unverified still counts as signed in, so they get the toast instead.
     */
    fun backToRegister(view: View) {

        val currentUser = mAuth.currentUser

        if (currentUser?.email == null) {
            startActivity(Intent(this, RegisterActivity::class.java))
            finish()
        } else {
            Toast.makeText(
                this,
                "You have an account already with ${currentUser?.email}",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The dialog closes on cancel or after a reset mail is sent. On failure it stays open with the
     * error shown in a toast, so the user can correct the address and submit again.
     */
    fun forgotPassword(view: View) {

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogResetPassword = inflater.inflate(R.layout.forgot_password_dialog, null)
        builder.setView(dialogResetPassword)
        val alertDialog: AlertDialog = builder.create()
        val fo_email = dialogResetPassword.findViewById<EditText>(R.id.fo_email)

        dialogResetPassword.findViewById<Button>(R.id.fo_cancel).setOnClickListener {
            alertDialog.dismiss()
        }

        dialogResetPassword.findViewById<Button>(R.id.fo_submit).setOnClickListener {

                val email = fo_email.text.toString()

                // Only emptiness is checked here; any other rejection of the address comes back
                // through the task's exception message.
                if (email.isEmpty()) {
                    fo_email.isFocusable = true
                    fo_email.error = "You must provide email"
                } else {
                    mAuth.sendPasswordResetEmail(email)
                        .addOnCompleteListener(object : OnCompleteListener<Void> {
                            override fun onComplete(task: Task<Void>) {
                                if (task.isSuccessful) {
                                    Log.d("TAG", "Email sent.")

                                    Toast.makeText(
                                        this@LoginActivity,
                                        "Password reset link as been sent to your email. Check your inbox and provide new password",
                                        Toast.LENGTH_LONG
                                    ).show()

                                    alertDialog.dismiss()
                                } else {
                                    Toast.makeText(
                                        this@LoginActivity,
                                        task.exception?.message,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        })
                }
        }


        alertDialog.show()

    }

    fun signInWithGoogle(view: View) {
    }

    fun signInWithFacebook(view: View) {
    }
}
