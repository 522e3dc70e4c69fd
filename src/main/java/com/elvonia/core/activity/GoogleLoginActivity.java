package com.elvonia.core.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Google sign-in, a service that is not rebuilt here: instead of signing in, the
 * activity hands back the device's first Google account (AccountManager, type "com.google") as
 * its result, under AccountManager.KEY_ACCOUNT_NAME, and closes. With no such account the result
 * is RESULT_CANCELED.
 */
public class GoogleLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recent Android versions this returns only accounts visible to the app, so it can be
        // empty even when the device has one.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length > 0) {
            setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name));
        } else {
            setResult(RESULT_CANCELED);
        }
        // Finishes inside onCreate, so no UI is ever shown and the caller gets its result at once.
        finish();
    }
}
