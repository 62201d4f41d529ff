/* Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google sign-in, a service not reachable here): the signed-in account and the scopes it granted. */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final String email;
    private final String displayName;
    private final Set<Scope> grantedScopes;

    /** Stand-in only: the account a test signs in with (see GoogleSignIn.setSignedInAccount). */
    public GoogleSignInAccount(String email, String displayName, Set<Scope> grantedScopes) {
        this.email = email;
        this.displayName = displayName;
        this.grantedScopes = Collections.unmodifiableSet(new LinkedHashSet<>(grantedScopes));
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }

    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }
}
