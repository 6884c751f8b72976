// Stand-in for Google sign-in, which is not rebuilt (its library is served only from Google's own
// repository): it checks nothing with Google and only lets the code go on. It hands back the
// device's first Google account, as the sign-in's account chooser would, or null when there is none.
package signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleSignInStandIn {

    private GoogleSignInStandIn() {
    }

    /** The signed-in account's email, or null when the device has no Google account. */
    public static String signIn(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length == 0 ? null : accounts[0].name;
    }
}
