/*
 * Drives the Mine tab's profile screens through Robolectric as a user would, checking each step
 * against the test backend and the App singleton. The tests open home, tap through to personal
 * info, and from there reach the nickname editor or the avatar screen. The avatar path runs picker
 * or camera, then the crop activity, then the upload, and results are handed back by hand with
 * receiveResult. Each test depends on the storage and camera permissions it grants or denies, and
 * on the order in which it does so. The helpers at the end open the toolbar popup, find buttons by
 * text, and make and recognise the test picture.
 */
package com.selnedex.kw.user.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.JobTestBase;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.homepage.HomePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Personal info, nickname and avatar (Home → Mine → toolbar avatar → Personal info → ...).
 */
public class ProfileJobsTest extends JobTestBase {

    /** Home with the Mine tab chosen, as the user taps it. */
    private static HomePageActivity openMine() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any click.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.MineView).performClick();
        return home;
    }

    /**
     * Taps the Mine toolbar avatar and casts the next started activity; this only works when a
     * user is logged in, because the same view opens the login screen otherwise.
     */
    private static PersonalInfoActivity openPersonalInfo(HomePageActivity home) {
        home.findViewById(R.id.ProfileMainView).performClick();
        return (PersonalInfoActivity) followIntent();
    }

    @Test
    public void personalInfoFetchesTheNicknameWhenNothingIsStored() {
        // Logs in first, so that the home screen's name label comes from the server.
        logIn("13800000001", "abc123");
        HomePageActivity home = openMine();
        assertEquals("小王", text(home, R.id.Name));
        // Nothing stored: neither nickname nor avatar URL.
        App.getInstance().setNickName("");

        PersonalInfoActivity info = openPersonalInfo(home);
        // The fetch runs asynchronously, so the test polls until the label changes rather than
        // reading it at once.
        waitFor(() -> text(info, R.id.NickNameTv).equals("小王"));
        assertEquals("小王", App.getInstance().getNickName());
    }

    @Test
    public void editNicknameRefusesBadNamesAndSavesAGoodOne() {
        logIn("13800000002", "abc123");
        HomePageActivity home = openMine();
        PersonalInfoActivity info = openPersonalInfo(home);
        info.findViewById(R.id.UserNameFrame).performClick();
        Activity edit = followIntent();
        EditText field = edit.findViewById(R.id.NickNameEt);
        View save = edit.findViewById(R.id.SaveUserName);

        // Each pair is an input and the toast it must produce; the second input is 16 characters,
        // one over the 15 allowed, and the third holds a space and a punctuation mark.
        String[][] refused = {{"", "昵称不能为空"}, {"一二三四五六七八九十一二三四五六", "昵称不能超过15个字"},
                {"小 王!", "昵称只能包含汉字、字母、数字或下划线"}};
        for (String[] c : refused) {
            field.setText(c[0]);
            save.performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // A refused name keeps the editor open.
            assertFalse(edit.isFinishing());
        }
        // The backend nickname is still empty after the three refusals, so no invalid name was
        // sent.
        assertEquals("", backend.customer("13800000002").get("nickname"));

        field.setText("老王_2号");
        save.performClick();
        waitFor(edit::isFinishing);
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("老王_2号", backend.customer("13800000002").get("nickname"));
        // A saved name must reach three places: the backend, the personal info label and the home
        // label.
        assertEquals("老王_2号", text(info, R.id.NickNameTv));
        assertEquals("老王_2号", text(home, R.id.Name));
    }

    @Test
    public void avatarFromTheGalleryIsCroppedUploadedShownAndSaved() throws Exception {
        // Mounted external storage and write permission are both set up before the avatar screen
        // opens, so it does not ask for storage on entry.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        logIn("13800000002", "abc123");
        HomePageActivity home = openMine();
        PersonalInfoActivity info = openPersonalInfo(home);
        info.findViewById(R.id.ProfileFrame).performClick();
        ProfileActivity profile = (ProfileActivity) followIntent();
        // The save button stays hidden until an avatar has been set.
        assertEquals(View.GONE, menuButton(profile, R.id.SavePic).getVisibility());

        menuButton(profile, R.id.Gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Returns a 400x200 PNG as the gallery pick, which should make the screen start the crop
        // activity.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pictureFile(400, 200))));

        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The crop activity is built from the crop intent the profile screen started, and its
        // result is passed back by hand.
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop.intent).setup().get();
        button(clip.getWindow().getDecorView(), "确定").performClick();
        assertTrue(clip.isFinishing());
        shadowOf(profile).receiveResult(crop.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = (String) backend.customer("13800000002").get("headerUrl");
        // The upload address starts with the image host prefix, and the rest of the address is the
        // key the backend stored the bytes under.
        assertTrue(url, url.startsWith("http://img.cdn.example/"));
        // The cropped clip_temp.jpg is what gets uploaded, so its bytes must match the stored
        // upload exactly.
        byte[] sent = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "clip_temp.jpg").toPath());
        assertArrayEquals(sent, backend.uploaded(url.substring("http://img.cdn.example/".length())));
        assertEquals(url, App.getInstance().getUserInfoEntity().getHeaderUrl());
        Bitmap shown = shownBitmap(profile.findViewById(R.id.ProfileImg));
        // The crop result is 300 wide even though the picked picture was 400x200.
        assertEquals(300, shown.getWidth());
        assertTrue(showsPicked(home.findViewById(R.id.Profile)));
        // Personal info loads the new picture from the saved address, not the default one.
        ImageView personal = openPersonalInfo(home).findViewById(R.id.ProfileIv);
        waitFor(() -> showsPicked(personal));

        assertEquals(View.VISIBLE, menuButton(profile, R.id.SavePic).getVisibility());
        // Saving asks for storage; refused, nothing is written.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menuButton(profile, R.id.SavePic).performClick();
        // Request code 6 belongs to the save-to-phone permission request, which is separate from
        // codes 4 and 5 used in the other test.
        assertEquals(6, shadowOf(profile).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED.
        profile.onRequestPermissionsResult(6, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        // Waits half a second of real time so that any background save would have finished before
        // the file is checked.
        long later = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > later);
        File saved = new File(Environment.getExternalStorageDirectory(), "kewang/touxiang.jpg");
        assertFalse(saved.exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menuButton(profile, R.id.SavePic).performClick();
        waitFor(() -> "头像已保存到手机".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file decodes to the same 300 width as the shown avatar.
        assertEquals(300, android.graphics.BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void cameraAndStorageNeedTheirPermissionsAndAFailedUploadChangesNothing() throws Exception {
        // Write permission is not granted here, so opening the avatar screen asks for it at once.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logIn("13800000001", "abc123");
        PersonalInfoActivity info = openPersonalInfo(openMine());
        info.findViewById(R.id.ProfileFrame).performClick();
        ProfileActivity profile = (ProfileActivity) followIntent();

        // Storage is asked for at once; denying it closes the screen after a second.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 4 is the storage request made on entry.
        profile.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("您禁止了内部存储的读写，不能修改头像", ShadowToast.getTextOfLatestToast());
        // Advances the main looper by one second so the delayed finish runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(profile.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.ProfileFrame).performClick();
        profile = (ProfileActivity) followIntent();
        menuButton(profile, R.id.TakePhoto).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the queued started activity off the list, so the capture intent read later is the
        // one started after the camera is granted.
        shadowOf(profile).getNextStartedActivityForResult();
        // Request code 5 is the camera request.
        profile.onRequestPermissionsResult(5, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menuButton(profile, R.id.TakePhoto).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 200x300 picture to the capture's output path, standing in for what the camera
        // would have saved.
        Files.copy(pictureFile(200, 300).toPath(), new File(output.getPath()).toPath());
        shadowOf(profile).receiveResult(capture.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop.intent).setup().get();
        button(clip.getWindow().getDecorView(), "确定").performClick();
        // Points the upload address at local port 1, where connections fail, and restores the old
        // value in the finally block.
        String storage = System.getProperty("qiniu.upload");
        System.setProperty("qiniu.upload", "http://127.0.0.1:1/qiniu/upload");
        try {
            shadowOf(profile).receiveResult(crop.intent, shadowOf(clip).getResultCode(), null);
            waitFor(() -> "头像上传失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("qiniu.upload", storage);
        }
        // After the failed upload, no header URL is stored and no local avatar file exists.
        assertEquals("", backend.customer("13800000001").get("headerUrl"));
        assertFalse(new File(App.getInstance().PROFILE_PATH).exists());
    }

    /** Opens the avatar menu through the toolbar button and returns one of its buttons. */
    private static View menuButton(ProfileActivity profile, int id) {
        // The popup is opened again on every call, so each lookup reads buttons from the newest
        // popup window.
        profile.findViewById(R.id.action_menu_view).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    /**
     * Depth-first search through the view tree; returns the first Button whose text matches
     * exactly, or null when none matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Bitmap shownBitmap(ImageView view) {
        // Throws ClassCastException if the view's drawable is not a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Whether the view shows the picked picture (of pictureFile's colour), not the default avatar. */
    private static boolean showsPicked(ImageView view) {
        // The instanceof check runs first, so shownBitmap never sees another drawable type; the
        // picked colour has red 200, above the 150 threshold, and the pixel at (5, 5) needs a
        // picture at least 6x6.
        return view.getDrawable() instanceof BitmapDrawable && Color.red(shownBitmap(view).getPixel(5, 5)) > 150;
    }

    /** A small PNG in a temp file, as a picked or photographed picture. */
    private static File pictureFile(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single flat colour, so any pixel of the shown bitmap can identify the picked picture.
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
