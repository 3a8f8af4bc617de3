// Stand-in for 7moor chat SDK (not served here): opens the 7moor web chat page for the visitor.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ChatLauncher {
    public static final String CHAT_URL = "https://webchat.7moor.com/wapchat.html";

    private final Activity activity;

    public ChatLauncher(Activity activity) {
        this.activity = activity;
    }

    public void open(String accessId, String userName, String clientId) {
        Uri uri = Uri.parse(CHAT_URL).buildUpon()
                .appendQueryParameter("accessId", accessId)
                .appendQueryParameter("clientId", clientId)
                .appendQueryParameter("userName", userName)
                .build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
