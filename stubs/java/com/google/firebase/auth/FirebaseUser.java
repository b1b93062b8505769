/*
 * Stand-in for Firebase Authentication's user (see FirebaseAuth): an in-memory account.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private String email;
    final String password;
    /** As last read by a sign-in or reload; linkOpened is the account's own state. */
    boolean emailVerified;
    boolean linkOpened;
    private String displayName;
    private Uri photoUrl;

    FirebaseUser(FirebaseAuth auth, String email, String password) {
        this.auth = auth;
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** No phone number is ever linked to an email account here. */
    public String getPhoneNumber() {
        return null;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
        photoUrl = request.photoUri;
        return Tasks.forResult(null);
    }

    /** Stands for the mail with the verification link; markEmailVerified stands for its click. */
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }

    public Task<Void> reload() {
        emailVerified = linkOpened;
        return Tasks.forResult(null);
    }

    public Task<Void> updateEmail(String newEmail) {
        Exception problem = auth.checkNewEmail(newEmail);
        if (problem != null) {
            return Tasks.forException(problem);
        }
        auth.accounts.remove(email);
        email = newEmail;
        emailVerified = false;
        linkOpened = false;
        auth.accounts.put(email, this);
        return Tasks.forResult(null);
    }
}
