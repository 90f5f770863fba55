/*
 * Runs the chat against the test server, both through ChatPage views in the shell and through
 * TyteApi. pair makes two users and leaves the app logged in as the second. post writes messages
 * as the logged-in user after reading the conversation's crypt value, and as switches the login so
 * that the other side can read. openChat starts the shell, opens the chat with a posted
 * ShowChatAction, and returns the ChatPage once its input is enabled; the controller it keeps is
 * destroyed after each test. upload turns the upload listener into a returned answer and fails on
 * an error, and click idles the main looper after each click.
 */
package com.soldadex.tyte.ui.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.soldadex.tyte.AppTestBase;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.data.ProfilePrefs;
import com.soldadex.tyte.data.api.TyteApi;
import com.soldadex.tyte.data.api.model.AugmentedLocation;
import com.soldadex.tyte.data.api.model.ChatFilter;
import com.soldadex.tyte.data.api.model.ChatResponse;
import com.soldadex.tyte.data.api.model.MessagecenterConversations;
import com.soldadex.tyte.data.api.model.Photo;
import com.soldadex.tyte.data.api.model.ResponseBase;
import com.soldadex.tyte.data.api.model.UploadResponse;
import com.soldadex.tyte.data.api.model.UsePhotoAsProfilePhotoResponse;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.data.api.model.UserMediaListResponse;
import com.soldadex.tyte.data.api.model.UserMediaResponse;
import com.soldadex.tyte.data.api.requests.GenericJSONDictionaryResponse;
import com.soldadex.tyte.data.api.requests.MessageActionRequest;
import com.soldadex.tyte.ui.MediaPickerFragment;
import com.soldadex.tyte.ui.actions.MediaPickedAction;
import com.soldadex.tyte.ui.actions.ShowChatAction;
import com.soldadex.tyte.ui.activities.MainActivity;
import com.soldadex.tyte.ui.fragments.ChatFragment;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/** The chat: conversations, sending, attachments and message actions, against the server replacement. */
public class ChatTest extends AppTestBase {

    /**
     * Set by openChat; it is null in tests that open no screen, which closeScreens allows for.
     */
    ActivityController<MainActivity> controller;

    /** Answers still on their way land in the next test: the screens go first. */
    @After
    public void closeScreens() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Logs in a user the server already holds. */
    static UserData as(String nick) {
        return answer((ok, err) -> SoldaDex.API().login(nick, "secret1", null, ok, err));
    }

    /** Two users of this test: returns {first, second} ids; the app is logged in as the second. */
    static int[] pair(String a, String b) {
        // The first user exists only on the server; logIn makes the app act as the second.
        int first = server.addUser(a, "secret1", a + "@example.org");
        return new int[] { first, logIn(b).userID };
    }

    /** Posts texts to co through TyteApi, as the logged in user. */
    static void post(int co, String... texts) {
        // The conversation is read once, one message per page, only for its crypt value, which
        // every post below then sends.
        ChatResponse conv = answer((ok, err) -> SoldaDex.API().fetchPagedChat(co, ChatFilter.ALL, 1, null, ok, err));
        for (String t : texts) {
            ChatResponse r = answer((ok, err) -> SoldaDex.API().postChat(co, null, false, conv.crypt, t, null, null, null, null, ok, err));
            assertFalse(r.hasError());
        }
    }

    static ChatResponse fetch(int co, ChatFilter filter) {
        // A page size of 50 holds every message any test here writes, so one fetch reads a whole
        // conversation.
        return answer((ok, err) -> SoldaDex.API().fetchPagedChat(co, filter, 50, null, ok, err));
    }

    /** Opens the chat with co through the bus, as the app does, and waits until its page can be written in. */
    ChatPage openChat(int co, String coNick) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShowChatAction.post(ChatFilter.ALL, co, coNick);
        ChatPage[] page = new ChatPage[1];
        await(() -> {
            Fragment f = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
            // The fragment and its view appear some time after the action is posted, so the search
            // repeats until a page for co with the ALL filter is a child of the view.
            page[0] = f instanceof ChatFragment && f.getView() != null ? pageIn((ViewGroup) f.getView(), co) : null;
            return page[0] != null && page[0].chatTxt.isEnabled();
        });
        return page[0];
    }

    static ChatPage pageIn(ViewGroup g, int co) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            // Only direct children are searched; a page for another partner or another filter does
            // not match.
            if (v instanceof ChatPage && ((ChatPage) v).getUserID() == co && ((ChatPage) v).getFilter() == ChatFilter.ALL)
                return (ChatPage) v;
        }
        return null;
    }

    /** A small JPEG in the app's files, as a file Uri. */
    static Uri jpeg(String name, int size) throws Exception {
        File f = new File(SoldaDex.APP().getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(f)) {
            // Size 0 writes nothing and leaves an empty file, which the server refuses.
            if (size > 0) Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return Uri.fromFile(f);
    }

    static UploadResponse upload(Uri uri, TyteApi.MediaType type, TyteApi.PrivacyMode mode) {
        Object[] box = new Object[1];
        SoldaDex.API().uploadMedia(uri, type, mode, false, new TyteApi.UploadListener() {
            @Override public void onUploadFinished(Uri fileUri, UploadResponse response, Error error) {
                // A second call of the listener fails the test, so each upload must finish exactly
                // once.
                assertNull("an upload finishes once", box[0]);
                // Either the response or the error is kept, and the await below ends on whichever
                // came.
                box[0] = response != null ? response : error;
            }
            @Override public void onUploadProgressed(Uri uri, long current, long total) {
            }
        });
        await(() -> box[0] != null);
        // uploads run one after another: once the next task has run, all this upload posts is posted
        boolean[] done = new boolean[1];
        AsyncTask.execute(() -> done[0] = true);
        await(() -> done[0]);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A failed upload surfaces as an AssertionError with the message "upload failed" and the
        // error as its cause, which the last test relies on.
        if (box[0] instanceof Error) throw new AssertionError("upload failed", (Error) box[0]);
        return (UploadResponse) box[0];
    }

    /** Clicks like a user: ButterKnife ignores a second click until the main looper has run. */
    static void click(View v) {
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ------------------------------------------------------------------ the chat

    @Test
    public void conversationShowsNewestPageAndLoadsOlderUntilAllAreThere() {
        int[] ids = pair("chat_pg_anna", "chat_pg_bob");
        // 35 messages is more than the 30 the first page shows, so one more page is needed.
        String[] texts = new String[35];
        for (int i = 0; i < texts.length; i++) texts[i] = "m" + i;
        // The messages are posted as bob to anna, and anna then logs in to read them.
        post(ids[0], texts);
        as("chat_pg_anna");
        ChatPage page = openChat(ids[1], "chat_pg_bob");
        ListView convo = page.conversation;
        // the newest page, then the older messages as the top of the list is reached
        await(() -> convo.getAdapter().getCount() == 30);
        // scrolled up (again, while read marks still bring the list back down)
        await(() -> {
            convo.setSelection(0);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // Each round jumps to the top and lets 20 ms pass, until the five older messages have
            // been added.
            return convo.getAdapter().getCount() == 35;
        });
        // The oldest message comes first, and bob is the sender of the messages.
        assertEquals("m0", page.adapter.getItem(0).msg.text);
        assertEquals("chat_pg_bob", page.adapter.getItem(34).profileEssentials.getNickname());
        // paging ends: all the server holds is loaded, so the top asks for nothing more
        assertEquals(35, page.totalChat);
        assertEquals(35, page.fetchedChat);
    }

    @Test
    public void sentMessageArrivesInPartnersConversation() {
        // Anna is logged in and writes to bob, who is ids[0].
        int[] ids = pair("chat_snd_bob", "chat_snd_anna");
        ChatPage page = openChat(ids[0], "chat_snd_bob");
        page.chatTxt.setText("hello bob");
        click(page.sendButton);
        await(() -> page.adapter.getCount() == 1);
        assertEquals("", page.chatTxt.getText().toString());
        // The sent message shows as the only row and is marked as anna's own.
        assertTrue(page.adapter.getItem(0).isMyMessage);

        as("chat_snd_bob");
        ChatResponse bobs = fetch(ids[1], ChatFilter.ALL);
        assertEquals(1, bobs.messages.length);
        assertEquals("hello bob", bobs.messages[0].text);
        // Seen from bob's side, the sender is anna, ids[1].
        assertEquals(ids[1], bobs.messages[0].fromUserID);
    }

    @Test
    public void emptyMessageIsNotSentAndRefusedOneKeepsItsText() {
        int[] ids = pair("chat_rule_bob", "chat_rule_anna");
        ChatPage page = openChat(ids[0], "chat_rule_bob");
        // Text of only spaces counts as empty, so nothing is sent.
        page.chatTxt.setText("   ");
        click(page.sendButton);
        // nothing went out: the input is disabled only while sending
        assertTrue(page.chatTxt.isEnabled());

        // a photo that is not the user's own: the server refuses the message
        Photo foreign = new Photo();
        foreign.pid = 987654;
        // The photo is attached through the same action the media picker posts, with a pid the
        // user does not own.
        MediaPickedAction.post(ids[0], Collections.singletonList(foreign));
        page.chatTxt.setText("with photo");
        click(page.sendButton);
        await(() -> "Photo not found: 987654".equals(lastToast()));
        assertTrue(page.chatTxt.isEnabled());
        assertEquals("with photo", page.chatTxt.getText().toString());
        // The refused message leaves the conversation on the server empty.
        assertEquals(0, fetch(ids[0], ChatFilter.ALL).messages.length);
    }

    List<ResponseBase> plainAnswers = new ArrayList<>();

    @Subscribe
    public void onPlainAnswer(ResponseBase r) {
        // The exact class check keeps only plain answers, such as the one the typing note gets,
        // and leaves out answers of subclasses.
        if (r.getClass() == ResponseBase.class) plainAnswers.add(r);
    }

    @Test
    public void typingIsNotedAndDraftIsKeptPerPartner() {
        int[] ids = pair("chat_typ_bob", "chat_typ_anna");
        // The test is registered before the page opens, so the typing answer is caught.
        SoldaDex.BUS().register(this);
        ChatPage page = openChat(ids[0], "chat_typ_bob");
        // typing is noted at most every ten seconds of the device's uptime
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        // This one change both notes typing and stores the draft under bob's id.
        page.chatTxt.setText("half a thou");
        await(() -> plainAnswers.size() == 1);
        assertFalse(plainAnswers.get(0).hasError());
        SoldaDex.BUS().unregister(this);
        assertEquals("half a thou", ProfilePrefs.get().getUnfinishedChatMessage(ids[0]));

        // The screens are closed first, so the new page reads the draft from the prefs and not
        // from the old view.
        closeScreens();
        ChatPage again = openChat(ids[0], "chat_typ_bob");
        assertEquals("half a thou", again.chatTxt.getText().toString());
        // Drafts are kept per partner, so any other id has none.
        assertNull(ProfilePrefs.get().getUnfinishedChatMessage(ids[0] + 1));
    }

    @Test
    public void shownMessagesAreMarkedRead() {
        int[] ids = pair("chat_rd_anna", "chat_rd_bob");
        post(ids[0], "read me");
        as("chat_rd_anna");
        ChatPage page = openChat(ids[1], "chat_rd_bob");
        // A message counts as read once the page has shown it.
        await(() -> page.adapter.getCount() == 1 && page.adapter.getItem(0).msg.isRead);
        assertEquals(0, page.data.getUnreadCount());
        assertTrue(fetch(ids[1], ChatFilter.ALL).messages[0].isRead);
    }

    @Test
    public void selectedMessagesAreSavedCopiedReportedAndDeleted() throws Exception {
        int[] ids = pair("chat_act_anna", "chat_act_bob");
        post(ids[0], "one", "two", "three");
        as("chat_act_anna");
        ChatPage page = openChat(ids[1], "chat_act_bob");
        ListView convo = page.conversation;
        await(() -> convo.getAdapter().getCount() == 3);

        convo.setItemChecked(0, true);
        convo.setItemChecked(1, true);
        // The list's action mode is read by reflection, to check its menu and to hand it to the
        // page.
        ActionMode mode = ReflectionHelpers.getField(convo, "mChoiceActionMode");
        assertTrue(mode.getMenu().findItem(R.id.action_save).isVisible());
        assertTrue(mode.getMenu().findItem(R.id.action_report).isVisible());
        page.onActionItemClicked(mode, new RoboMenuItem(R.id.action_save));
        await(() -> page.adapter.getItem(0).msg.isSaved && page.adapter.getItem(1).msg.isSaved);
        // Save marks both checked messages, and the SAVED filter then returns exactly those two.
        assertEquals(2, fetch(ids[1], ChatFilter.SAVED).messages.length);

        convo.setItemChecked(0, true);
        convo.setItemChecked(1, true);
        page.onActionItemClicked(mode, new RoboMenuItem(R.id.action_copy));
        ClipboardManager clip = (ClipboardManager) SoldaDex.APP().getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copied message is one line: the sender's nickname, a colon, and the text.
        assertEquals("chat_act_bob: one\nchat_act_bob: two\n", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // one message checked after another was checked and unchecked: no name before it
        convo.setItemChecked(0, true);
        convo.setItemChecked(1, true);
        convo.setItemChecked(0, false);
        page.onActionItemClicked(mode, new RoboMenuItem(R.id.action_copy));
        assertEquals("two\n", clip.getPrimaryClip().getItemAt(0).getText().toString());

        convo.setItemChecked(0, true);
        convo.setItemChecked(1, true);
        page.onActionItemClicked(mode, new RoboMenuItem(R.id.action_report));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The report dialog needs its OK button pressed before anything is sent.
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok_button));
        await(() -> SoldaDex.RES().getString(R.string.chat_spam_sent).equals(lastToast()));

        // a second delete starts while the first one's answer waits: each removes its own row
        convo.clearChoices();
        convo.setItemChecked(0, true);
        // The first delete is held until its request is queued, so the second delete runs before
        // the first answer arrives.
        untilAnswerQueued(MessageActionRequest.class, () -> page.onActionItemClicked(mode, new RoboMenuItem(R.id.action_delete)));
        convo.clearChoices();
        convo.setItemChecked(1, true);
        page.onActionItemClicked(mode, new RoboMenuItem(R.id.action_delete));
        // Each delete removes its own row, which leaves "three" alone in the list and on the
        // server.
        await(() -> page.adapter.getCount() == 1);
        assertEquals("three", page.adapter.getItem(0).msg.text);
        assertEquals("three", fetch(ids[1], ChatFilter.ALL).messages[0].text);
        assertEquals(1, fetch(ids[1], ChatFilter.ALL).messages.length);
    }

    @Test
    public void photoFromCameraIsUploadedAndSent() throws Exception {
        int[] ids = pair("chat_cam_bob", "chat_cam_anna");
        shadowOf(SoldaDex.APP()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric keeps public directories outside its external storage directory: join them
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        ChatPage page = openChat(ids[0], "chat_cam_bob");
        page.onMenuItemClick(new RoboMenuItem(R.id.takePicture));
        // No toast means an output file could be made and the camera was started.
        assertEquals(null, lastToast());
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // the camera writes to the output Uri and answers without data
        Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = SoldaDex.APP().getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, os);
        }
        // The camera answers without data, so the page must use the Uri it handed out.
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
        // The photo counts as uploaded once the attachment has a pid.
        await(() -> page.attachments.size() == 1 && ((Photo) page.attachments.get(0)).pid != 0);
        click(page.sendButton);
        await(() -> page.attachments.isEmpty() && page.adapter.getCount() == 1);

        as("chat_cam_bob");
        ChatResponse bobs = fetch(ids[1], ChatFilter.ALL);
        assertEquals(1, bobs.messages[0].media.length);
        // Bob's copy carries one medium, and its HTML holds an image served by the local server.
        assertTrue(bobs.messages[0].getFullHtmlText().startsWith("<img src=\"http://localhost:"));

        // no output file can be made where the folder stood: the camera is not started, its picture would be lost
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()[0].getPath());
        for (File f : folder.listFiles()) f.delete();
        // The folder is replaced by a file of the same name, so no new picture file can be made in
        // it.
        assertTrue(folder.delete() && folder.createNewFile());
        page.onMenuItemClick(new RoboMenuItem(R.id.takePicture));
        // Every started activity is drained, and none of them may be the image capture.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(controller.get()).getNextStartedActivityForResult()) != null; )
            assertNotEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, next.intent.getAction());
    }

    @Test
    public void photoFromOwnGalleryIsPickedAndSent() throws Exception {
        int[] ids = pair("chat_gal_bob", "chat_gal_anna");
        int pid = upload(jpeg("gal.jpg", 20), TyteApi.MediaType.PHOTO, TyteApi.PrivacyMode.Private).pid;
        // The video is uploaded so the picker can show that it lists photos only, with one item.
        upload(jpeg("galv.jpg", 20), TyteApi.MediaType.VIDEO, TyteApi.PrivacyMode.Private);
        ChatPage page = openChat(ids[0], "chat_gal_bob");
        page.onMenuItemClick(new RoboMenuItem(R.id.pickGalPicture));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MediaPickerFragment picker = (MediaPickerFragment) controller.get().getSupportFragmentManager().findFragmentByTag(MediaPickerFragment.TAG);
        // The grid is private in the picker, so it is read by reflection.
        GridView grid = (GridView) ReflectionHelpers.getField(picker, "grid");
        await(() -> grid.getAdapter().getCount() == 1);
        grid.setItemChecked(0, true);
        click(((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(pid, ((Photo) page.attachments.get(0)).pid);
        click(page.sendButton);
        await(() -> page.attachments.isEmpty() && page.adapter.getCount() == 1);
        assertEquals(1, page.adapter.getItem(0).msg.media.length);
    }

    @Test
    public void sharedLocationIsSentAsMessage() {
        int[] ids = pair("chat_loc_bob", "chat_loc_anna");
        ChatPage page = openChat(ids[0], "chat_loc_bob");
        page.onMenuItemClick(new RoboMenuItem(R.id.pickPosition));
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Location loc = new Location("test");
        loc.setLatitude(52.52);
        loc.setLongitude(13.405);
        Address address = new Address(Locale.GERMANY);
        address.setLocality("Berlin");
        address.setCountryCode("DE");
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("Picked Location", new AugmentedLocation(loc, address, 0)));
        await(() -> page.adapter.getCount() == 1);
        // The message text carries a geo link with the latitude.
        assertTrue(page.adapter.getItem(0).msg.text, page.adapter.getItem(0).msg.text.contains("geo:52.52"));
    }

    @Test
    public void messageCenterListsAndDeletesConversations() {
        int[] ids = pair("chat_mc_bob", "chat_mc_anna");
        // Anna posts to bob, so her message center lists one conversation, the one with bob.
        post(ids[0], "hi");
        MessagecenterConversations list = answer((ok, err) -> SoldaDex.API().fetchMessagecenterConversations(null, null, ok, err));
        assertEquals(1, list.conversations.length);
        assertEquals("chat_mc_bob", list.conversations[0].coprofile.nickname);
        GenericJSONDictionaryResponse done = answer((ok, err) -> SoldaDex.API().deleteChatConversation(list.conversations[0], true, ok, err));
        assertFalse(done.hasError());
        MessagecenterConversations after = answer((ok, err) -> SoldaDex.API().fetchMessagecenterConversations(null, null, ok, err));
        assertEquals(0, after.conversations.length);
    }

    @Test
    public void uploadedPhotoAndVideoAppearInMyMedia() throws Exception {
        int me = logIn("chat_up_anna").userID;
        // A 1500-pixel photo and a 10-pixel file sent as a video must each get an id.
        UploadResponse photo = upload(jpeg("up.jpg", 1500), TyteApi.MediaType.PHOTO, TyteApi.PrivacyMode.Public);
        UploadResponse video = upload(jpeg("upv.jpg", 10), TyteApi.MediaType.VIDEO, TyteApi.PrivacyMode.Public);
        assertNotEquals(0, photo.pid);
        assertNotEquals(0, video.vid);
        UserMediaListResponse list = answer((ok, err) -> SoldaDex.API().fetchUserMediaList(me, 0, 0, 10, ok, err));
        assertEquals(photo.pid, list.photos[0].pid);
        assertEquals(video.vid, list.videos[0].vid);
        // The image source in the upload answer is the same one the media list shows.
        assertEquals(photo.imgSrc, list.photos[0].imgsrc);
    }

    @Test
    public void myMediaAreMovedUsedAsProfilePhotoAndDeleted() throws Exception {
        int me = logIn("chat_mm_anna").userID;
        int a = upload(jpeg("mm1.jpg", 10), TyteApi.MediaType.PHOTO, TyteApi.PrivacyMode.Public).pid;
        int b = upload(jpeg("mm2.jpg", 10), TyteApi.MediaType.PHOTO, TyteApi.PrivacyMode.Public).pid;
        // Photo a moves to folder "1" and b stays in folder 0, so each folder holds one photo.
        ResponseBase moved = answer((ok, err) -> SoldaDex.API().moveMedia(String.valueOf(a), null, "1", ok, err));
        assertFalse(moved.hasError());
        UserMediaResponse overview = answer((ok, err) -> SoldaDex.API().getUserMedia(ok, err));
        assertEquals(1, overview.folders[0].photos);
        assertEquals(1, overview.folders[1].photos);
        UsePhotoAsProfilePhotoResponse used = answer((ok, err) -> SoldaDex.API().usePhotoAsProfilePhoto(b, ok, err));
        assertFalse(used.hasError());
        ResponseBase deleted = answer((ok, err) -> SoldaDex.API().deletePictures(String.valueOf(a), ok, err));
        assertFalse(deleted.hasError());
        UserMediaResponse now = answer((ok, err) -> SoldaDex.API().getUserMedia(ok, err));
        // After a is deleted, folder 1 is empty, and b is both the profile photo and the only
        // listed photo.
        assertEquals(b, now.profilePid);
        assertEquals(0, now.folders[1].photos);
        UserMediaListResponse list = answer((ok, err) -> SoldaDex.API().fetchUserMediaList(me, 0, 0, 10, ok, err));
        assertEquals(b, list.photos[0].pid);
    }

    @Test
    public void refusedOrFailedUploadRemovesItsPlaceholder() throws Exception {
        int[] ids = pair("chat_upf_bob", "chat_upf_anna");
        ChatPage page = openChat(ids[0], "chat_upf_bob");
        // the server refuses an empty file
        page.upload(jpeg("empty.jpg", 0), TyteApi.MediaType.PHOTO);
        // The placeholder is added at once, before any answer.
        assertEquals(1, page.attachments.size());
        await(() -> page.attachments.isEmpty());
        assertEquals("The file is empty", lastToast());
        // With no attachment left, the attachment row is hidden.
        assertEquals(View.GONE, page.attachmentsContainer.getVisibility());

        // no server: the placeholder goes too, and a toast says so
        ShadowToast.reset();
        // The override points uploads at port 1 of this machine; the toast must name a
        // ConnectException.
        AppPrefs.get().setApiServerOverride("http://localhost:1/");
        page.upload(jpeg("lost.jpg", 10), TyteApi.MediaType.PHOTO);
        assertEquals(1, page.attachments.size());
        await(() -> page.attachments.isEmpty());
        assertTrue(lastToast(), lastToast().contains("ConnectException"));
    }

    @Test
    public void uploadSendsAStreamToItsEndAndFinishesOnceWhenReadingFails() throws Exception {
        logIn("chat_stream_anna");
        byte[] data = new byte[10000];
        // Random with seed 1 gives the same 10000 bytes on every run.
        new Random(1).nextBytes(data);
        // a provider's stream that tells of no bytes available before it is read
        Uri piped = Uri.parse("content://media.test/piped");
        shadowOf(SoldaDex.APP().getContentResolver()).registerInputStreamSupplier(piped,
                () -> Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(data))));
        UploadResponse up = upload(piped, TyteApi.MediaType.VIDEO, TyteApi.PrivacyMode.Public);
        assertFalse(up.hasError());
        try (InputStream served = new URL(up.imgSrc).openStream()) {
            // The server serves back exactly the bytes the stream gave.
            assertArrayEquals(data, served.readAllBytes());
        }

        // reading fails after the first chunk: the upload ends once, with the error
        Uri broken = Uri.parse("content://media.test/broken");
        shadowOf(SoldaDex.APP().getContentResolver()).registerInputStream(broken, new FilterInputStream(new ByteArrayInputStream(data)) {
            int reads;
            @Override public int read(byte[] b, int off, int len) throws IOException {
                // The first read returns data, and every later read throws.
                if (++reads > 1) throw new IOException("read failed");
                return super.read(b, off, len);
            }
        });
        try {
            upload(broken, TyteApi.MediaType.VIDEO, TyteApi.PrivacyMode.Public);
            // This line is reached only if the upload reported success.
            throw new IllegalStateException("a failed read was reported as an upload");
        } catch (AssertionError e) {
            // The message is the one upload throws on an error, so the read failure came back as
            // the upload's single error.
            assertEquals("upload failed", e.getMessage());
        }
    }
}
