/*
 * Opens a conversation with a typed number and types an emoji from the attach panel's grid. It
 * then attaches gallery pictures: the first pick points at a file not yet written and must bring
 * up a not-found dialog. After the file is written as an 8x8 PNG, a second pick attaches it. On
 * send, bea's single received message must carry the emoji as its text and a media URL.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Conversation;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.activities.SearchContacts;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.Backend;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The emoji keyboard types into the text, and a gallery picture goes out with it (after one that was not found). */
@RunWith(RobolectricTestRunner.class)
public class EmojiAndPictureJobTest {

    @Test
    public void anEmojiAndAPictureGoOutWithTheText() throws Exception {
        Backend backend = AppDriver.servers().backend;
        backend.createAccount("abe", "secret1", "12125550261");
        String bea = backend.createAccount("bea", "secret2", "12125550262");
        AppDriver app = AppDriver.start();
        app.logIn("abe", "secret1");
        // Menu item 1 on the inbox is expected to open SearchContacts.
        shadowOf(app.waitFor(Recents.class)).clickMenuItem(1);
        app.waitFor(SearchContacts.class);
        app.type(R.id.et_search_contacts, "2125550262");
        // A typed number that matches no contact shows the unmatched-number row, and clicking that
        // row opens the conversation.
        app.waitUntil("the typed number offered", () -> app.find(R.id.unmatched_number_container).getVisibility() == View.VISIBLE);
        app.click(R.id.unmatched_number_container);
        Conversation conversation = app.waitFor(Conversation.class);

        app.click(R.id.btn_compose_attach);
        app.click(R.id.emoji_button);
        GridView grid = (GridView) app.find(R.id.emojis_pager).findViewById(R.id.Emoji_GridView);
        // The grid gets its children after layout, so the test waits for at least one before
        // taking the first.
        app.waitUntil("the emoji grid", () -> grid.getChildCount() > 0);
        TextView emoji = (TextView) grid.getChildAt(0).findViewById(R.id.emojicon_icon);
        emoji.performClick();
        // The field was empty before, so the emoji's text must be the whole message.
        assertEquals(emoji.getText().toString(), ((TextView) app.find(R.id.et_compose_message)).getText().toString());

        // a picked picture whose file is gone: the app says so, and the next pick still works
        File picture = new File(conversation.getFilesDir(), "photo.png");
        app.click(R.id.btn_compose_attach);
        app.click(R.id.gallery_button);
        // The first pick intent is at index 0 of the outside starts, and the second pick below is
        // at index 1.
        Intent pick = app.startedOutside().get(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult hands the file uri back to the conversation as if the gallery had returned
        // it.
        shadowOf(conversation).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        app.waitUntil("the missing picture", () -> conversation.getString(R.string.picture_not_found).equals(app.dialogMessage()));
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 ARGB bitmap compressed to PNG makes a real image file at the picked path.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.click(R.id.btn_compose_attach);
        app.click(R.id.gallery_button);
        shadowOf(conversation).receiveResult(app.startedOutside().get(1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The attached-picture view becoming visible shows that the second pick was accepted.
        app.waitUntil("the attached picture", () -> app.find(R.id.attach_picture_content).getVisibility() == View.VISIBLE);
        app.click(R.id.btn_compose_send);
        app.waitUntil("the picture text", () -> backend.inbox(bea).getJSONArray("recMessages").length() == 1);
        JSONObject sent = backend.inbox(bea).getJSONArray("recMessages").getJSONObject(0);
        assertEquals(emoji.getText().toString(), sent.getString("messageText"));
        // The check is only that the first media URL contains /media/, not its full value.
        assertTrue(sent.getJSONArray("mediaUrls").getString(0).contains("/media/"));
    }
}
