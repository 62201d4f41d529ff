/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google sign-in, a service not
 * reachable here). It answers "no account signed in" until a test signs one in with
 * setSignedInAccount (stand-in only); a sign-in Intent's result then gives that account, and
 * getLastSignedInAccount returns it until signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;

public final class GoogleSignIn {

    /** Status code of a sign-in that the user cancelled (or, here, that no account answered). */
    public static final int SIGN_IN_CANCELLED = 12501;

    private static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    /** Stand-in only: the account that is signed in from now on (null: none). */
    public static void setSignedInAccount(GoogleSignInAccount account) {
        signedInAccount = account;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = signedInAccount;
        if (account == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "no account signed in"));
        }
        return Tasks.forResult(account);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }
}
