// Stand-in for the 7moor chat SDK: opens 7moor's web chat page.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ChatLauncher {
    private final Activity activity;

    public ChatLauncher(Activity activity) { this.activity = activity; }

    public void open(String accessId, String userName, String clientId) {
        Uri uri = Uri.parse("https://webchat.7moor.com/wapchat.html").buildUpon()
                .appendQueryParameter("accessId", accessId)
                .appendQueryParameter("clientId", clientId)
                .appendQueryParameter("userName", userName)
                .build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
