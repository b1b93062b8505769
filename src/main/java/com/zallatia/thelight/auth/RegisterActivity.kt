/*
 * Registers a new user with Firebase email and password sign-up and then holds them on this screen
 * until the address is verified. `onResume` inspects the signed-in Firebase user. A verified user
 * goes straight to `MainActivity`. An unverified one is posted to the app's server with the stored
 * name and FCM token, the returned id is saved in `AppPreferences`, and the user moves on to
 * `LoginActivity`. `registerLightUser` checks the form and creates the account, sets the profile,
 * sends the verification email and opens a dialog for resending it or changing the address.
 * `onCreate` must run first because `mAuth` and `prefs` are lateinit.
 */
package com.zallatia.thelight.auth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest
import com.zallatia.thelight.R
import com.zallatia.thelight.activities.MainActivity
import com.zallatia.thelight.utils.AppPreferences
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException

class RegisterActivity : AppCompatActivity() {

    /**
     * Assigned in `onCreate`; reading it earlier throws `UninitializedPropertyAccessException`.
     */
    lateinit var mAuth: FirebaseAuth
    /**
     * Carries the user name, FCM token and server user id between this screen's steps and the
     * request in `onResume`.
     */
    lateinit var prefs: AppPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // The networking library is initialized here so the post in `onResume` can run.
        AndroidNetworking.initialize(this)
        prefs = AppPreferences(this)

        mAuth = FirebaseAuth.getInstance()
    }

    override fun onResume() {
        super.onResume()

        // Null when nobody is signed in; after a successful `createUserWithEmailAndPassword`,
        // Firebase keeps the new account signed in, so coming back to this screen finds it here.
        val currentUser : FirebaseUser? = mAuth.currentUser

        Log.d("Current User","Current email: ${currentUser?.email}")
        Log.d("Current User","Current email: ${currentUser?.isEmailVerified}")

        // A null user and a user without an email both fall to the else branch.
        if (currentUser?.email != null){

            // The user is reloaded first, as the verified flag is cached from the last sign-in.
            currentUser.reload().addOnCompleteListener {
                // Read inside the completion listener so it runs after `reload()` has finished.
                if (currentUser.isEmailVerified){

                    val intent = Intent(this@RegisterActivity, MainActivity::class.java)
                    startActivity(intent)
                    // `finish()` drops this screen from the back stack, so Back from
                    // `MainActivity` does not return here.
                    finish()

                }else {

                    Log.d("User Token",prefs.getUserFcmToken())
                    // Signed in but not yet verified: the server gets the name stored by
                    // `registerLightUser`, the Firebase email and the stored FCM token.
                    AndroidNetworking.post("https://lightapp.example/TheLightApp/add_user_to_light_server.php")
                        .addBodyParameter("name", prefs.getUserName())
                        .addBodyParameter("email", currentUser.email)
                        .addBodyParameter("firebase_token",prefs.getUserFcmToken())
                        .build().getAsJSONArray(object : JSONArrayRequestListener {
                            override fun onResponse(response: JSONArray?) {
                                Log.d("USER","$response")
                                try {
                                    // Only the first element of the returned array is read; its "id" is
                                    // stored as the user id, and a reply without it is a failure.
                                    val user_obj = response?.getJSONObject(0)
                                    Log.d("USER","${user_obj?.getString("id")}")
                                    // If `response` is null, `user_obj` is null and null is passed
                                    // to `saveUserId` without any exception being thrown.
                                    prefs.saveUserId(user_obj?.getString("id"))

                                    // After the id is stored the user goes to `LoginActivity`, not
                                    // `MainActivity`, since verification is still pending.
                                    val intent = Intent(this@RegisterActivity, LoginActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                } catch (e: JSONException) {
                                    // A parse failure, such as an empty array or an object without
                                    // "id", is sent to the same error display as a network
                                    // failure.
                                    onError(ANError(e))
                                }
                            }

                            override fun onError(anError: ANError?) {
                                Toast.makeText(this@RegisterActivity,"Connection Problem",Toast.LENGTH_SHORT).show()
                                // The snackbar stays until its action is tapped; "Try Again" runs
                                // `onResume` again, which repeats the reload and the post.
                                val snackbar = Snackbar.make(
                                    findViewById<ConstraintLayout>(R.id.register_layout),
                                    "Connection Problem",
                                    Snackbar.LENGTH_INDEFINITE
                                ).setAction("Try Again") {
                                    onResume()
                                }
                                snackbar.show()
                            }
                        })
                }
            }
        }else{
            // No signed-in user with an email: only a toast is shown and the form stays open.
            Toast.makeText(this,"Joining Now",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Takes a `View` so it can be bound as a layout onClick handler.
     */
    fun openLoginActivity(view: View) {
        val intent = Intent(this,LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Checks run in a fixed order and only the first failure is marked: with both email and name
     * empty, only the email error appears. The passwords must match exactly, so "abc" and "abc "
     * count as a mismatch. An empty password pair passes this check and is left to Firebase to
     * reject.
     */
    fun registerLightUser(view : View){

        val txt = findViewById<TextInputEditText>(R.id.reg_email).text.toString()
        Log.d("REGISTER",txt)
        val email = findViewById<TextInputEditText>(R.id.reg_email).text.toString()
        val name = findViewById<TextInputEditText>(R.id.reg_name).text.toString()
        val password = findViewById<TextInputEditText>(R.id.reg_password).text.toString()
        val con_password = findViewById<TextInputEditText>(R.id.reg_confirm_password).text.toString()

        if ( email.isEmpty() ) {
            findViewById<TextInputEditText>(R.id.reg_email).isFocusable = true
            findViewById<TextInputEditText>(R.id.reg_email).error = "Email can't be empty"
        }
        else if(name.isEmpty()) {
            findViewById<TextInputEditText>(R.id.reg_name).isFocusable = true
            findViewById<TextInputEditText>(R.id.reg_name).error = "Name Required"
        }
        else if(con_password.compareTo(password) != 0) {
            findViewById<TextInputEditText>(R.id.reg_confirm_password).isFocusable = true
            findViewById<TextInputEditText>(R.id.reg_confirm_password).error = "password mismatch"
            findViewById<TextInputEditText>(R.id.reg_password).error = "password mismatch"
        }else {

            // The name is saved before the account exists, because `setDisplayName` below and the
            // server post in `onResume` read it back from `prefs`.
            prefs.saveUserName(name)

            // The progress bar is hidden again when the email is sent, when it fails, and when
            // account creation fails.
            findViewById<ProgressBar>(R.id.register_pb).visibility = View.VISIBLE
            mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        // Account created, set up the new user's profile
                        Log.d("REGISTER", "createUserWithEmail:success")

                        val user: FirebaseUser? = mAuth.currentUser

                        val profileUpdates = UserProfileChangeRequest.Builder()
                            .setDisplayName(prefs.getUserName())
                            .setPhotoUri(Uri.parse("https://example.com/jane-q-user/profile.jpg"))
                            .build()
                        // Each step starts only after the previous one succeeds: profile update,
                        // then verification email, then the dialog. A failed profile update is
                        // only logged and no email is sent.
                        user?.updateProfile(profileUpdates)?.addOnCompleteListener { task ->
                            if (task.isSuccessful) {

                                user?.sendEmailVerification()
                                    ?.addOnCompleteListener { task ->
                                        if (task.isSuccessful) {
                                            findViewById<ProgressBar>(R.id.register_pb).visibility =
                                                View.GONE
                                            Log.d("REGISTER", "email sent")
                                            Log.d("REGISTER", "${task.result}")
                                            showVerificationPromptDialog()

                                        } else {
                                            findViewById<ProgressBar>(R.id.register_pb).visibility =
                                                View.GONE
                                            Log.d("REGISTER", "email failed")
                                            Log.d("REGISTER", "${task.exception?.message}")
                                        }

                                    }

                            } else {
                                Log.d("TAG", "User profile use.")
                            }
                        }
                        // These logs run right after the profile update is started, before its
                        // listener fires, so they can show the values from before the update.
                        Log.d("REGISTER", "${user?.displayName}")
                        Log.d("REGISTER", "${user?.email}")
                        Log.d("REGISTER", "${user?.photoUrl}")
                        Log.d("REGISTER", "${user?.phoneNumber}")


                    } else {
                        // If registration fails, display a message to the user.
                        findViewById<ProgressBar>(R.id.register_pb).visibility = View.GONE
                        Log.w("REGISTER", "createUserWithEmail:failure", task.exception)
                        // The user sees a generic message; the actual cause is only in the warning
                        // log above.
                        Toast.makeText(
                            this, "Authentication failed.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
        }
    }

    /**
     * Resends the verification email to whoever is signed in now; with no current user nothing
     * happens and no message is shown.
     */
    fun sendVerificationEmail() {
        var user: FirebaseUser? = mAuth.currentUser
        user?.sendEmailVerification()
            ?.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d("REGISTER", "${task.result}")
                    Toast.makeText(this@RegisterActivity,"verification code sent to email",Toast.LENGTH_SHORT).show()

                } else {
                    Log.d("REGISTER", "${task.exception?.message}")
                    Toast.makeText(this@RegisterActivity,"${task.exception?.message}",Toast.LENGTH_SHORT).show()
                }

            }
    }


    /**
     * The dialog's two buttons work on `mAuth.currentUser`: one resends the email, the other
     * switches between showing the new-address field and submitting it.
     */
    fun showVerificationPromptDialog(){
        val builder = AlertDialog.Builder(this)
        // Get the layout inflater
        val inflater = layoutInflater;

        val dialog_layout = inflater.inflate(R.layout.custom_email_verification_dialog, null)

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialog_layout)

            // Resending leaves the dialog open, so the user can tap it again or change the
            // address.
            dialog_layout.findViewById<Button>(R.id.inbox_btn).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    sendVerificationEmail()

                }
            })

        // The button's own label holds the state: "change email" reveals the field and relabels
        // the button to "update email", and any other label submits the new address.
        dialog_layout.findViewById<Button>(R.id.change_email_button).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
            //change email section

                if (dialog_layout.findViewById<Button>(R.id.change_email_button).text.toString().toLowerCase(Locale.getDefault()) == "change email"){

                    dialog_layout.findViewById<TextInputLayout>(R.id.change_email_field).visibility= View.VISIBLE
                    dialog_layout.findViewById<Button>(R.id.change_email_button).text = "update email"


                }else{

                    //update email address to new one
                    val user = mAuth.currentUser

                    Log.d("Email user","User email address. ${user?.email}")

                    // The typed text goes straight to `updateEmail`. On success a new verification
                    // email is sent and the dialog returns to its first state; on failure the
                    // field stays visible so the user can try again.
                    user?.updateEmail(dialog_layout.findViewById<EditText>(R.id.dialog_email).text.toString())
                        ?.addOnCompleteListener(object : OnCompleteListener<Void> {
                            override fun onComplete(task: Task<Void>) {
                                if (task.isSuccessful) {
                                    sendVerificationEmail()
                                    // `user` refers to the same signed-in account, so the email
                                    // logged here is read after the update has completed.
                                    Log.d("Email Update", "User email address updated. " + user?.email)

                                    dialog_layout.findViewById<TextInputLayout>(R.id.change_email_field).visibility = View.GONE
                                    dialog_layout.findViewById<Button>(R.id.change_email_button).text = "change email"
                                }else{
                                    Toast.makeText(this@RegisterActivity,"${task.exception?.message}",Toast.LENGTH_LONG).show()
                                    Log.d("Email","Update:failure - ${task.exception?.message}")
                                }
                            }

                        })


                }

            }

        })

        // No buttons of the builder's own are set, so the dialog closes only through the builder's
        // default cancel behavior.
        val dialog = builder.create()
        dialog.show()

    }

}
