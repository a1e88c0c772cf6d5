/*
 * Lets the signed-in user view, replace and save their avatar. The toolbar menu icon opens a
 * bottom popup offering camera, gallery, save and cancel; a camera shot or gallery pick is sent to
 * ClipImageActivity, and the cropped bitmap, shared through the static BimpUtils.mProfileTemp, is
 * written to clip_temp.jpg on external storage. A crop result then starts a chain of callbacks: an
 * upload-token GET, an upload of that file through the UploadManager, and a POST of the resulting
 * image URL to the user edit endpoint. When that POST answers, the bitmap is written to
 * PROFILE_PATH, the app-wide user info and token are replaced, and observers are told about the
 * new picture. Runtime permissions are checked before storage and camera work, and the activity
 * stays registered as a user-info observer until onDestroy so the save button's visibility follows
 * the current user.
 */
package com.selnedex.kw.user.ui.mine;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.AsyncRun;
import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.UserInfoEntity;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.ui.homepage.OnUserInfoChangedObserver;
import com.selnedex.kw.user.utils.BimpUtils;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.JsonUtils;
import com.selnedex.kw.user.utils.LogUtils;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.UserInfoUtils;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.selnedex.kw.user.utils.http.QiniuTools;
import com.yolanda.nohttp.rest.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the avatar. It implements OnUserInfoChangedObserver so that user-info changes made
 * anywhere in the app can show or hide the save button.
 */
public class ProfileActivity extends BaseCustomToolbarActivity implements
        OnUserInfoChangedObserver {
    /**
     * These are the what codes passed to HttpServer and handed back in onResponse, which tells the
     * token reply apart from the profile-edit reply.
     */
    private static final int HTTP_UPLOAD_TOKEN = 1;
    private static final int HTTP_MODIFY_PROFILE = 2;
    /**
     * TAKE_PICTURE and HTTP_UPLOAD_TOKEN also equal 1, but they belong to other namespaces.
     */
    private final int START_ALBUM_REQUESTCODE = 1;
    /**
     * These are activity request codes. onActivityResult switches on them together with
     * START_ALBUM_REQUESTCODE, so the values 1, 2 and 3 must stay distinct.
     */
    private final int CAMERA_WITH_DATA = 2;
    private final int CROP_RESULT_CODE = 3;
    /**
     * These are permission request codes, dispatched in onRequestPermissionsResult together with
     * REQUEST_EXTERNAL_STORAGE (4, 5 and 6).
     */
    private static final int CODE_FOR_WRITE_PERMISSION = 4;
    private static final int CODE_FOR_CAMERA = 5;

    /**
     * File name under the external storage root that the camera writes to. The "/clip_temp.jpg"
     * literals in onActivityResult and upload name the same file, so they must change together.
     */
    public static final String TMP_PATH = "clip_temp.jpg";
    private static final int TAKE_PICTURE = 1;
    /**
     * Read once from the App instance when the activity is constructed. It is the local copy of
     * the current avatar that setProfileImg shows and savePhotoToLocal copies.
     */
    private final String PROFILE_PATH = App.getInstance().PROFILE_PATH;

    private ImageView mActionMenuView;
    private ImageView mProfileImg;

    private PopupWindow mPopupWindow;
    private LinearLayout ll_popup;

    private HttpServer mHttpServer;

    private Button saveBtn;

    private UploadManager mUploadManager;
    /**
     * Filled from the token reply in onResponse and passed straight to upload.
     */
    private String mUploadToken;
    /**
     * Progress bookkeeping for the running upload. upload resets all three fields before put, and
     * updateStatus moves the last offset and time point forward.
     */
    private long uploadFileLength = 0;
    private long uploadLastOffset = 0;
    private long uploadLastTimePoint = 0;
    private Intent mIntentData;
    private String mUserId;
    /**
     * Requested together when the save button finds write access missing. A grant comes back under
     * REQUEST_EXTERNAL_STORAGE and then starts the save.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS };
    private static final int REQUEST_EXTERNAL_STORAGE = 6;

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_profile;
    }

    @Override
    protected int customMainContentRes() {
        return R.layout.activity_profile;
    }

    @Override
    protected int customToolBarBgColor() {
        return R.color.white;
    }

    @Override
    protected int customStatusBarBgColor() {
        return R.color.white;
    }

    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {
        mProfileImg = (ImageView) findViewById(R.id.ProfileImg);
        setProfileImg();

        mHttpServer = new HttpServer(this);

        // initPopUpWindow runs before this activity registers as an observer, because
        // checkSaveBtnVisibility and onUserInfoChanged write to saveBtn, which only exists once
        // the popup is inflated.
        initPopUpWindow();

        mUserId = App.getInstance().getUserInfoEntity().getId();

        // CODE_FOR_WRITE_PERMISSION是请求访问外部存储的常量，在后面会用到，可自定义，大于0即可
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and above, write access is requested as the screen opens. A denial lands in
            // onRequestPermissionsResult, which shows a message and closes the screen after one
            // second.
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, CODE_FOR_WRITE_PERMISSION);
            }
        }
        // 注册用户头像修改成功观察者
        App.getInstance().mOnUserInfoChangedObserver.add(this);
    }

    /**
     * Shows the stored avatar only if the file exists; otherwise the layout's own image stays.
     */
    private void setProfileImg() {
        File profileFile = new File(PROFILE_PATH);
        if(profileFile.exists()){
            Bitmap profile = BimpUtils.getBitmap(PROFILE_PATH);
            mProfileImg.setImageBitmap(profile);
        }
    }

    @Override
    protected void onToolbarInitiate(Toolbar toolbar) {
        mActionMenuView = (ImageView) findViewById(R.id.action_menu_view);
        mActionMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu icon slides the sheet in, anchors the popup to the bottom of the main
                // container and dims the window to 0.7. The popup's dismiss listener restores 1.
                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                        ProfileActivity.this, R.anim.activity_translate_in));
                mPopupWindow.showAtLocation(mMainContainer, Gravity.BOTTOM, 0, 0);
                backgroundAlpha(0.7f);
            }
        });
        ImageButton backPtr = (ImageButton) toolbar.findViewById(R.id.BackPtr);
        backPtr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Builds the popup once. Every button and the outside area dismiss it and clear the slide-in
     * animation that the menu click started.
     */
    public void initPopUpWindow() {
        // 获取自定义布局文件popupwindow_profile.xml的视图
        mPopupWindow = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.popupwindow_profile,
                null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, with focusable and outside-touchable, the back key
        // or a touch outside the popup can dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(view);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        saveBtn = (Button) view.findViewById(R.id.SavePic);
        // Called only after saveBtn is found. The button is hidden while the user has no header
        // URL.
        checkSaveBtnVisibility(App.getInstance().getUserInfoEntity());
        Button takePhotoBtn = (Button) view.findViewById(R.id.TakePhoto);
        Button galleryBtn = (Button) view.findViewById(R.id.Gallery);
        Button cancelBtn = (Button) view.findViewById(R.id.Cancel);
        // 点击弹窗外部区域关闭
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                ll_popup.clearAnimation();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Without write access, the storage group is requested and the save resumes in
                    // onRequestPermissionsResult. With access, the save runs only when BimpUtils
                    // reports an SD card; otherwise the popup just closes.
                    int permission = ActivityCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ProfileActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                    }else{
                        if(BimpUtils.hasSDCard()){
                            savePhotoToLocal();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.i(TAG,"头像保存失败");
                    // The stack trace is written into a string so LogUtils can log it as a single
                    // message.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    LogUtils.i(TAG,"-----e="+sw.toString());
                }
                mPopupWindow.dismiss();
                ll_popup.clearAnimation();

            }
        });
        // 拍照
        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCapture();
                mPopupWindow.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // 相册选择图片
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAlbum();
                mPopupWindow.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // 取消按钮
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    /**
     * The button is visible only for a non-empty header URL.
     */
    private void checkSaveBtnVisibility(UserInfoEntity entity) {
        if (entity.getHeaderUrl().equals("")){
            saveBtn.setVisibility(View.GONE);
        }else {
            saveBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decoding and writing the bitmap run on a new thread to keep them off the UI thread. The
     * confirmation toast goes back through runOnUiThread.
     */
    private void savePhotoToLocal() throws IOException {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Copies the avatar kept at PROFILE_PATH, which holds the last picture the server
                // accepted, not a crop that is still pending.
                Bitmap bitmap = BimpUtils.getBitmap(PROFILE_PATH);

                File dir = new File(Environment.getExternalStorageDirectory()
                        .getPath() + "/kewang/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // The target name is fixed, so each save overwrites the previous copy. If
                // createNewFile fails, the error is only printed and storeImage still tries to
                // write.
                String local_file = dir.getAbsolutePath() + "/touxiang.jpg";
                File file = new File(local_file);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    BimpUtils.storeImage(bitmap, local_file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // If the target cannot be opened, the thread ends without a toast, so no
                    // confirmation appears.
                    return;
                }

                ProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(ProfileActivity.this,
                                R.string.ProfileSaved);
                    }
                });

            }

        }).start();

    }

    /**
     * Used after a gallery pick, when onActivityResult has already loaded the picture into
     * BimpUtils.mProfileTemp. The path overload below is used after a camera shot.
     */
    private void startCropImageActivity() {
        ClipImageActivity.startActivity(ProfileActivity.this,
                CROP_RESULT_CODE);
    }

    private void startCropImageActivity(String path) {
        ClipImageActivity.startActivity(ProfileActivity.this, path,
                CROP_RESULT_CODE);
    }

    /**
     * First step of the upload chain. It asks for an upload token with empty parameter lists, and
     * the reply returns to onResponse as HTTP_UPLOAD_TOKEN.
     */
    private void uploadProfile() {
        ArrayList<String> paramsName = new ArrayList<String>();
        ArrayList<String> paramsValues = new ArrayList<String>();

        mHttpServer.getRequest(Constants.UPLOAD_TOKEN_URL, HTTP_UPLOAD_TOKEN, mOnResponseListener, false,
                true, paramsName, paramsValues, false);
    }

    /**
     * Changes the alpha of the whole activity window, not the popup. It is set to 0.7 while the
     * popup is up and to 1 after it closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Tries ACTION_GET_CONTENT first and falls back to ACTION_PICK on the media store. Both use
     * START_ALBUM_REQUESTCODE. If both fail, nothing opens and no message is shown.
     */
    private void startAlbum() {
        try {
            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
            innerIntent.setType("image/*");
            startActivityForResult(innerIntent, START_ALBUM_REQUESTCODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // 有些手机识别不到打开图库，就启动系统图库
            try {
                Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
                innerIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(innerIntent, START_ALBUM_REQUESTCODE);// 请求码为1
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void startCapture() {
        // Below M, the camera opens directly. On M and above, a missing CAMERA grant is requested
        // first, and the capture is started again from onRequestPermissionsResult under
        // CODE_FOR_CAMERA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.CAMERA
                }, CODE_FOR_CAMERA);
            }else{
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full picture to clip_temp.jpg. For that
                // reason the CAMERA_WITH_DATA branch crops from that path and ignores the returned
                // intent.
                intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( new File( Environment
                        .getExternalStorageDirectory(), TMP_PATH)));
                startActivityForResult(intent, CAMERA_WITH_DATA);
            }
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( new File( Environment
                    .getExternalStorageDirectory(), TMP_PATH)));
            startActivityForResult(intent, CAMERA_WITH_DATA);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public String getFilePath(Uri mUri) {
        // Returns "" when write access is missing on M and above; in that case the permission is
        // only requested.
        String path="";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, CODE_FOR_WRITE_PERMISSION);
            }else{
                // On M and above the KITKAT test cannot hold, so this branch always resolves the
                // uri through BimpUtils.uri2filePath.
                if (mUri.getScheme().equals("file")
                        && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)) {
                    // android 4.4及以下的file类型uri直接取路径
                    path = mUri.getPath();
                } else {
                    // 其余情况由BimpUtils解析uri得到路径
                    path = BimpUtils.uri2filePath(mUri, ProfileActivity.this);
                }
            }
        }else{
            if (mUri.getScheme().equals("file")
                    && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)) {
                // android 4.4及以下的file类型uri直接取路径
                path = mUri.getPath();
            } else {
                // 其余情况由BimpUtils解析uri得到路径
                path = BimpUtils.uri2filePath(mUri, ProfileActivity.this);
            }
        }

        return path;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled, so a cancelled camera, picker or crop leaves the picture and
        // files as they were.
        mIntentData = data;

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case START_ALBUM_REQUESTCODE:
                    // A gallery pick loads the picture into the shared BimpUtils.mProfileTemp and
                    // then opens the cropper without a path. On M and above, missing write access
                    // turns the pick into a permission request, and the picked image is not used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, CODE_FOR_WRITE_PERMISSION);
                        }else {
                            BimpUtils.mProfileTemp = BimpUtils.createBitmap(getFilePath(data.getData()));
                            startCropImageActivity();
                        }
                    }else {
                        BimpUtils.mProfileTemp = BimpUtils.createBitmap(getFilePath(data.getData()));
                        startCropImageActivity();
                    }

                    break;
                // The camera has already written clip_temp.jpg through EXTRA_OUTPUT, so the
                // cropper is given that file.
                case CAMERA_WITH_DATA:
                    startCropImageActivity(Environment.getExternalStorageDirectory()
                            + "/clip_temp.jpg");
                    break;
                case CROP_RESULT_CODE:
                    // The cropped bitmap is read back from BimpUtils.mProfileTemp and shown at
                    // once, before any upload.
                    Bitmap photo = BimpUtils.mProfileTemp;
                    mProfileImg.setImageBitmap(photo);
                    // 保存头像……
                    try {
                        // The crop is written to clip_temp.jpg, the file upload sends.
                        // PROFILE_PATH is only overwritten after the server accepts the new URL.
                        BimpUtils.genProfilePic(photo, Environment.getExternalStorageDirectory()
                                + "/clip_temp.jpg");
                        uploadProfile();

                    } catch (IOException e) {
                        e.printStackTrace();
                        // If writing fails, no upload is started, although the image view already
                        // shows the new picture.
                        LogUtils.i(TAG,"头像保存失败");
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResponse(int what, Response<JSONObject> response)
            throws JSONException {
        // Token reply: the token goes straight into upload, the second step of the chain.
        if (what == HTTP_UPLOAD_TOKEN) {
            LogUtils.i(TAG,"-------------------request-----Login---response received");
            // The token is read from data.uptoken.
            mUploadToken = JsonUtils.getString(response.get().getJSONObject("data"), "uptoken");
            LogUtils.i(TAG,"-------------------request-----Profile---token received");

            upload(mUploadToken);

        }
        // Profile-edit reply, the last step. The pending bitmap becomes the stored avatar at
        // PROFILE_PATH, so setProfileImg and savePhotoToLocal use it from then on.
        if (what == HTTP_MODIFY_PROFILE) {
            ToastUtils.show(ProfileActivity.this,
                    R.string.ModifyProfileSuccess);

            try {
                BimpUtils.genProfilePic(BimpUtils.mProfileTemp, PROFILE_PATH);

            } catch (IOException e) {
                e.printStackTrace();
            }

            JSONObject result = response.get();
            JSONObject datasJson = result.getJSONObject("data");
            // The data object is rebuilt into a UserInfoEntity that replaces the app-wide user
            // info.
            UserInfoEntity userInfoEntity = FormatUtils
                    .toUserInfoEntity(datasJson); // 用户基本信息

            App.getInstance().setUserInfoEntity(userInfoEntity);
            // Observers receive the new bitmap. This activity's own onProfileChangedByLocal does
            // nothing with it.
            App.getInstance().notifyProfileChangedByLocal(BimpUtils.mProfileTemp);

            // The reply also carries a top-level token. It is both persisted through UserInfoUtils
            // and set on App, replacing the previous one.
            String token = JsonUtils.getString(result, "token"); // 服务器返回的token
            UserInfoUtils.saveToken(token);
            App.getInstance().setToken(token);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A camera grant resumes the capture that startCapture could not start. Any other result
        // shows "Permission Denied".
        if(requestCode==CODE_FOR_CAMERA){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(), TMP_PATH)));
                startActivityForResult(intent, CAMERA_WITH_DATA);
            }else{
                ToastUtils.show(this,
                        "Permission Denied",
                        Toast.LENGTH_SHORT);

            }
        }else {
            if (requestCode == CODE_FOR_WRITE_PERMISSION) {

                // When write access is denied, a message is shown and finish is posted with a 1000
                // ms delay. An empty grantResults array neither closes the screen nor starts
                // anything.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.show(this,
                            "您禁止了内部存储的读写，不能修改头像",
                            Toast.LENGTH_SHORT);
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }

            }

            // The save button's request was granted, so the save it deferred starts now.
            if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    savePhotoToLocal();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.i(TAG,"头像保存失败");
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    LogUtils.i(TAG,"-----e="+sw.toString());
                }

            }
            // The superclass sees only non-camera request codes.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*------------------------------toUpload------------------------------------*/

    private void upload(String uploadToken){
        // The UploadManager is created on first upload and reused after that.
        if (mUploadManager == null) {
            mUploadManager = new UploadManager();
        }
        // Sends the cropped image written in onActivityResult's CROP_RESULT_CODE case.
        File uploadFile = new File(Environment.getExternalStorageDirectory() + "/clip_temp.jpg");
        // The progress handler is the only option given. Every progress report goes to
        // updateStatus.
        UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                updateStatus(percent);
            }
        }, null);
        // The start time and file length seed updateStatus, so the first speed is measured from
        // the moment the upload starts.
        final long startTime = System.currentTimeMillis();
        long fileLength = uploadFile.length();
        uploadFileLength = fileLength;
        uploadLastTimePoint = startTime;
        uploadLastOffset = 0;
        // Logs the formatted size of the file being sent, through AsyncRun.
        AsyncRun.run(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG,QiniuTools.formatSize(fileLength));
            }
        });

        // 开始上传
        mUploadManager.put(uploadFile, null, uploadToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo respInfo,
                                         JSONObject jsonData) {
                        final long elapsedTime = System.currentTimeMillis()
                                - startTime;
                        // The key is passed as null, so the stored key is read back from the
                        // response and becomes part of the image URL.
                        if (respInfo.isOK()) {
                            try {
                                String fileKey = jsonData.getString("key");
                                // The hash value is discarded, but a missing hash still throws and
                                // ends in the parse-error toast.
                                jsonData.getString("hash");
                                // The public URL is the fixed prefix plus the returned key. This
                                // URL, not the file, is what updateUserProfile sends.
                                String fileUrl = "http://img.cdn.example/" + fileKey;
                                Log.i("MyTest", "--------------fileUrl = " + fileUrl);

                                updateUserProfile(fileUrl);

                            } catch (JSONException e) {
                                AsyncRun.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(ProfileActivity.this,
                                                getString(R.string.qiniu_upload_file_response_parse_error),
                                                Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        } else {
                            // A failed upload only shows a toast. The chain stops and neither the
                            // server profile nor PROFILE_PATH changes.
                            AsyncRun.run(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(ProfileActivity.this,
                                            getString(R.string.qiniu_upload_file_failed),
                                            Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                }, uploadOptions);
    }

    /**
     * Third step of the chain. It posts the new header URL for the current user, and the reply
     * returns as HTTP_MODIFY_PROFILE.
     */
    private void updateUserProfile(String profileUrl) {
        ArrayList<String> paramsName = new ArrayList<String>();
        ArrayList<String> paramsValues = new ArrayList<String>();

        // Names and values are paired by index, so each add to one list needs a matching add to
        // the other at the same position.
        paramsName.add(0, "customerId");
        paramsValues.add(0, mUserId);
        paramsName.add(1, "headerUrl");
        paramsValues.add(1, profileUrl);

        // The endpoint is the base user URL followed by the user id and "/edit".
        mHttpServer.postRequest(Constants.USER_BASIC_INFO_URL + mUserId + "/edit",
                HTTP_MODIFY_PROFILE, mOnResponseListener, false, true, paramsName, paramsValues, true);
    }

    /**
     * Converts a progress fraction into a speed over the interval since the last report. For
     * example, a 200000-byte file at percentage 0.5 gives an offset of 100000; with a last offset
     * of 40000 and 250 ms elapsed, deltaSize is 60000 and deltaTime is 250.
     */
    private void updateStatus(double percentage) {
        long now = System.currentTimeMillis();
        final long deltaTime = now - uploadLastTimePoint;
        long currentOffset = (long) (uploadFileLength * percentage);
        final long deltaSize = currentOffset - uploadLastOffset;
        // Reports arriving within 100 ms of the last accepted one are skipped and leave the
        // reference point unchanged, so their bytes are counted in the next accepted interval.
        if (deltaTime > 100) {
            final String speed = QiniuTools.formatSpeed(deltaSize, deltaTime);
            uploadLastTimePoint = now;
            uploadLastOffset = currentOffset;

            AsyncRun.run(new Runnable() {
                @Override
                public void run() {
                    // The percentage is truncated to a whole number for the log, so 0.999 logs as
                    // 99.
                    int progress = (int) (percentage * 100);
                    LogUtils.i(TAG,"---------------------------------process="+progress+
                            "----------speed="+speed);
                }
            });
        }
    }

    /*------------------------------UserInfoChangedListener------------------------------------*/


    @Override
    public void onProfileChangedByLocal(Bitmap bitmap) {

    }

    @Override
    public void onUserInfoChanged(UserInfoEntity mUserInfoEntity) {
        // Keeps the save button in step with any change to the user's header URL.
        checkSaveBtnVisibility(mUserInfoEntity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the observer registered in initCustomActivity, so the app-wide list no longer
        // calls this activity once it is destroyed.
        App.getInstance().mOnUserInfoChangedObserver.remove(this);
    }
}
