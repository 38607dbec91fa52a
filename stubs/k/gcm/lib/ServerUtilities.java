/*
 * Stand-in for the push registration library, which no registry serves. It registers nothing and
 * reaches no server.
 */
package k.gcm.lib;

import android.content.Context;
import android.util.Log;

public class ServerUtilities {

	public static void registerWithGCM(Context context) {
		Log.d("ServerUtilities", "push registration stand-in: nothing registered");
	}
}
