/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that no
 * registry here serves: accounts kept in memory, answered with real play-services Tasks. No mail
 * is sent: markEmailVerified, a stand-in-only call, stands for the user's click on the link. As
 * with the service, a signed-in user shows it only after the next sign-in or reload.
 */
package com.google.firebase.auth;

import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        Exception problem = checkNewEmail(email);
        if (problem != null) {
            return Tasks.forException(problem);
        }
        if (password.length() < 6) {
            return Tasks.forException(new Exception("The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        FirebaseUser user = new FirebaseUser(this, email, password);
        accounts.put(email, user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        }
        return signIn(user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        return Tasks.forResult(null);
    }

    /** Stand-in only: the owner of this address opened the verification link. */
    public void markEmailVerified(String email) {
        accounts.get(email).linkOpened = true;
    }

    Exception checkNewEmail(String email) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return new Exception("The email address is badly formatted.");
        }
        if (accounts.containsKey(email)) {
            return new Exception("The email address is already in use by another account.");
        }
        return null;
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        user.reload();
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }

            @Override
            public String toString() {
                return "AuthResult(" + user.getEmail() + ")";
            }
        });
    }
}
