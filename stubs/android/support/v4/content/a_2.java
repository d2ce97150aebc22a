// Stand-in for the support library's context helper under this build's obfuscated name a_2: hands
// on to the framework's permission check.
package android.support.v4.content;

import android.content.Context;

public class a_2 {
    protected a_2() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23 here, unlike the library.
        return context.checkSelfPermission(permission);
    }
}
