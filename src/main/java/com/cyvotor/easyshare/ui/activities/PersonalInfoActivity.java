/*
 * Edits the user's profile, a display name and an avatar stored as one object under the user_info
 * preference key, with the name in its path field and the avatar in its URI string field. initData
 * copies the stored object into an edited copy and watches the name field. The man and woman
 * buttons set fixed resource URIs, while camera and gallery go through request codes 1000 and 1001
 * and both end in a crop under 1002 that sets avatarPath. Save is enabled only when name or avatar
 * differs from the stored values; saving writes the edited object and logs what changed, and on
 * destroy a background task prunes the photo folder.
 */
package com.cyvotor.easyshare.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.entry.FileThumbnail;
import com.cyvotor.easyshare.util.AvatarImageHelper;
import com.cyvotor.easyshare.util.StorageUtils;
import com.cyvotor.easyshare.util.ToastUtils;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.easyshare.util.pref.SharedPrefs;
import com.cyvotor.framework.utils.DirectoryUtils;
import com.cyvotor.framework.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalInfoActivity extends BasePermissionActivity implements View.OnClickListener{
    private ImageView backView, manView, womanView, chooseView;
    private Button saveButton;
    private ImageView cameraView;
    private TextView titleView;
    private ImageView avatarView;
    /**
     * avatarPath is the avatar chosen on screen, a resource URI or file path; pendingPath is where
     * a capture or crop writes; tempPath is an intermediate copy removed after the crop returns.
     */
    private String avatarPath, tempPath, pendingPath;
    private EditText nameEdit;
    private FileThumbnail editedInfo, originalInfo;
    /**
     * Folder for captured and cropped avatars, created in onCreate and pruned after onDestroy.
     */
    private String photoDir = StorageUtils.getStorageRoot() + File.separator + "trailblazer" + File.separator + "UserPhoto";
    /**
     * Tells trackChanges whether the last photo came from the camera or the gallery.
     */
    private boolean fromCamera = false;
    private boolean nameChanged = false;
    private boolean avatarChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        initViews();
        initData();
        //创建头像图片存放文件夹
        DirectoryUtils.createDir(photoDir);
    }

    private void initData() {
        originalInfo = SharedPrefs.getObject("user_info");
        // The edited copy starts with the device model string and takes the stored name and avatar
        // below; with no stored profile nothing is loaded and no text watcher is attached.
        editedInfo = new FileThumbnail(Build.MODEL);
        if(originalInfo != null){
             Glide.with(getBaseContext()).load(originalInfo.getUriString()).thumbnail(0.1f).into(avatarView);
            String path = originalInfo.getPath();
            nameEdit.setText(path);
            nameEdit.setSelection(path.length());
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int after) {
                    // Only net insertions are checked, from start plus the replaced length to
                    // start plus the new length: typing one character at index 5 gives before 0
                    // and after 1, so index 5 to 6 is tested.
                    if(after - before >= 1){
                        int st = start + before;
                        int en = start + after;
                        CharSequence sequence = s.subSequence(st, en);
                        boolean containsEmoji = containsEmoji(sequence.toString());
                        // Deleting from the buffer drops the inserted characters; the change this
                        // triggers shrinks the text, so it fails the growth test above.
                        if(containsEmoji){
                            ((SpannableStringBuilder)s).delete(st, en);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Compared with the stored name, so typing the original text back clears the
                    // flag and can disable Save.
                    nameChanged = !TextUtils.equals(s.toString(), originalInfo.getPath());
                    updateSaveButton();
                }
            });
            // Starting avatarPath at the stored URI means the avatar counts as unchanged until the
            // user picks another.
            avatarPath = originalInfo.getUriString();

            editedInfo.setPath(originalInfo.getPath());
            editedInfo.setUriString(originalInfo.getUriString());
        }
    }


    /**
     * True if any character falls in the listed ranges: surrogate-pair symbol blocks, U+2100 to
     * U+2FFF, U+3200 to U+32FF, an ASCII char followed by a combining mark, and U+00A9 or U+00AE.
     */
    private boolean containsEmoji(String source) {
        String patternString = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|"
                + "[\ud83e\udc00-\ud83e\udfff]|[\u2100-\u2fff]|[\u3200-\u32ff]|[0-\u007f][\u20d0-\u20ff]|"
                + "[\u00a9\u00ae]";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(source);
        return matcher.find();
    }

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.person_photo);
        backView = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.person_info_title);
        backView.setOnClickListener(this);
        manView = (ImageView) findViewById(R.id.man);
        manView.setOnClickListener(this);
        womanView = (ImageView) findViewById(R.id.woman);
        womanView.setOnClickListener(this);
        chooseView = (ImageView) findViewById(R.id.choose);
        chooseView.setOnClickListener(this);
        cameraView = (ImageView) findViewById(R.id.camera);
        cameraView.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        nameEdit.setOnClickListener(this);
    }

    private void updateSaveButton(){
        avatarChanged = !TextUtils.equals(avatarPath, originalInfo.getUriString());
        // The avatar flag is recomputed here while the name flag comes from the text watcher; Save
        // needs either one.
        saveButton.setEnabled(nameChanged || avatarChanged);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:{
                finish();
                break;
            }
            case R.id.camera:{
                // Only asks for the camera permission; the capture itself starts in
                // onPermissionsFinished.
                requestCameraPermission();
                break;
            }
            case R.id.man:{
                // trackChanges compares against this same string to log the male avatar choice.
                avatarPath = "android.resource://com.cyvotor.easyshare/2131230950";
                avatarView.setImageResource(R.drawable.ic_man);
                updateSaveButton();
                break;
            }
            case R.id.woman:{
                avatarPath = "android.resource://com.cyvotor.easyshare/2131230994";
                avatarView.setImageResource(R.drawable.ic_woman);
                updateSaveButton();
                break;
            }
            case R.id.choose:{
                // The picked image comes back in onActivityResult under code 1001.
                AvatarImageHelper.pickPhoto(this, 1001);
                break;
            }
            case R.id.save:{
                saveInfo();
                break;
            }
        }
    }

    private void requestCameraPermission() {
        PermissionGroup group = new PermissionGroup();
        group.permissions = new String[] {
           Manifest.permission.CAMERA
        };
        group.labelResId = R.string.txt_permission_desc_camera;

        requestPermissions(false, Collections.singleton(group), false);
    }

    private void saveInfo() {
        String name = nameEdit.getText().toString();
        // Names that are empty or only whitespace are rejected with a toast and the screen stays
        // open.
        if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.trim())) {
            editedInfo.setPath(name);
            // An empty avatar path leaves the edited copy's current URI in place.
            if (!TextUtils.isEmpty(avatarPath)) {
                editedInfo.setUriString(avatarPath);
            }
            // Logging compares against originalInfo before the new object overwrites the stored
            // one.
            trackChanges(editedInfo);
            SharedPrefs.putObject("user_info", editedInfo);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            ToastUtils.showShortRes(R.string.txt_user_name_canot_empty);
        }
    }

    private void trackChanges(FileThumbnail editedInfo) {
        if(!TextUtils.equals(editedInfo.getPath(), originalInfo.getPath())){
            StatisticsQueue.getInstance().sendNormal("setting",
                    "personal_modify_user_name", false);
        }
        // An avatar change is classified in order: the male constant, the female constant, then
        // camera versus gallery by fromCamera.
        if(!TextUtils.equals(editedInfo.getUriString(), originalInfo.getUriString())){
            if(TextUtils.equals(editedInfo.getUriString(),
                    "android.resource://com.cyvotor.easyshare/2131230950")){
                StatisticsQueue.getInstance().sendWithEx1("setting",
                        "personal_modify_portrait", "male", false);
            } else if(TextUtils.equals(editedInfo.getUriString(),
                    "android.resource://com.cyvotor.easyshare/2131230994")){
                StatisticsQueue.getInstance().sendWithEx1("setting",
                        "personal_modify_portrait", "female", false);
            } else if(fromCamera) {
                StatisticsQueue.getInstance().sendNormal("setting",
                        "personal_upload_portrait_camera", false);
            } else {
                StatisticsQueue.getInstance().sendNormal("setting",
                        "personal_upload_portrait_photos", false);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        deletePhotoAsync();
    }

    private void deletePhotoAsync() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                deleteOldPhotos();
            }
        });
    }

    private void deleteOldPhotos() {
        File dir = new File(photoDir);
        File[] files = dir.listFiles();
        // The stored profile is read when the task runs, so an avatar saved this session is kept
        // and one captured but never saved is deleted; with 1700.jpg and 1800.jpg present and the
        // avatar at 1800.jpg, only 1700.jpg goes.
        String keepPath = SharedPrefs.getObject("user_info").getUriString();
        // Runs only when the folder holds files and the stored profile has an avatar path; every
        // file except the one named by that path is deleted.
        if(dir.exists() && dir.isDirectory() && files.length > 0 && !TextUtils.isEmpty(keepPath)){
            File latestPhoto = new File(keepPath);
            // If that path is not an existing file, such as a resource URI, no name matches and
            // every photo in the folder is deleted.
            String latestPhotoName = "";
            if(latestPhoto.exists()){
                latestPhotoName = latestPhoto.getName();
            }
            for(File f : files){
                String name = f.getName();
                if(f.exists() && !name.equals(latestPhotoName)){
                    f.delete();
                }
            }
        }
    }

    @Override
    protected void onPermissionsFinished(int reqCode) {
        // A millisecond timestamp names each capture; code 1000 routes the result back to
        // onActivityResult.
        pendingPath = photoDir + "/" + System.currentTimeMillis() + ".jpg";
        AvatarImageHelper.takePhoto(this, 1000, pendingPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a capture the photo is cropped in place: source and destination are the same
        // pendingPath file.
        if(requestCode == 1000 && resultCode == Activity.RESULT_OK){
            final File file = new File(pendingPath);
            Uri src;
            // From API 24 plain file URIs can't be handed to other apps, so a FileProvider content
            // URI is used; older versions pass the file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                src = FileProvider.getUriForFile(this, "com.diditransfer.tools.provider", file);
            } else {
                src = Uri.fromFile(file);
            }
            AvatarImageHelper.cropImage(this, src, pendingPath, 1002, 1, 1);
            fromCamera = true;
        }

        if(requestCode == 1001 && resultCode == Activity.RESULT_OK){
            Uri src = data.getData();
            long currentMillis = System.currentTimeMillis();
            // Destination and temp copy share one timestamp, e.g. 1800.jpg and 1800_tmp.jpg; the
            // temp file is written only on the bitmap path in cropPhoto.
            pendingPath = photoDir + "/" + currentMillis + ".jpg";
            tempPath = photoDir + "/" + currentMillis + "_tmp.jpg";
            cropPhoto(src, pendingPath, tempPath);
            fromCamera = false;
            updateSaveButton();
        }

        // On success the cropped file becomes the avatar and is shown; any temp copy is then
        // removed whether or not the crop succeeded.
        if(requestCode == 1002){
            if(resultCode == Activity.RESULT_OK){
                avatarPath = pendingPath;
                Glide.with(this).load(avatarPath).thumbnail(0.1f).into(avatarView);
                updateSaveButton();
            }
            if(!TextUtils.isEmpty(tempPath)){
                File file = new File(tempPath);
                if(file.exists()){
                    file.delete();
                    // tempPath is cleared only when a file was actually deleted.
                    tempPath = null;
                }
            }
        }
    }

    private void cropPhoto(Uri src, String dst, String tmp) {
        // Images from this provider are decoded and saved to the temp file, then cropped through a
        // FileProvider URI for that copy.
        if(TextUtils.equals(src.getAuthority(), "com.google.android.apps.photos.contentprovider")){
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), src);
                File temp = new File(tmp);
                AvatarImageHelper.saveBitmap(bitmap, temp);
                Uri real = FileProvider.getUriForFile(this, "com.diditransfer.tools.provider", temp);
                AvatarImageHelper.cropImage(this, real, dst, 1002, 1, 1);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for other providers, or when reading or saving the bitmap threw an IOException.
        AvatarImageHelper.cropImage(this, src, dst, 1002, 1, 1);
    }
}
