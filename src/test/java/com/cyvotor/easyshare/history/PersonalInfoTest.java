package com.cyvotor.easyshare.history;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotor.easyshare.TestServer;
import com.cyvotor.easyshare.ui.activities.PersonalInfoActivity;
import com.cyvotor.easyshare.ui.activities.TransferMainActivity;
import com.diditransfer.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device name and avatar, edited from the main screen's drawer header. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to tell the avatars apart
public class PersonalInfoTest {
    private static final int WOMAN_PINK = 0xFFEC407A; // the colour of ic_woman (ic_man is blue)

    @Test
    public void theNewNameAndWomanAvatarShowInTheDrawerAndSpacesAreRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        TransferMainActivity main = Robolectric.buildActivity(TransferMainActivity.class).setup().get();
        main.findViewById(R.id.drawer).performClick();
        main.findViewById(R.id.drawer_header).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PersonalInfoActivity.class.getName(), next.intent.getComponent().getClassName());

        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, next.intent).setup().get();
        EditText name = info.findViewById(R.id.edit_name);
        name.setText("   ");
        info.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.txt_user_name_canot_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        name.setText("");
        name.setText("Zoë");
        assertEquals("an accented letter is no emoji", "Zoë", name.getText().toString());
        name.setText("Kitchen tablet");
        info.findViewById(R.id.woman).performClick();
        info.findViewById(R.id.save).performClick();
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertEquals("Kitchen tablet", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        ImageView avatar = main.findViewById(R.id.photoView);
        TestServer.await(() -> avatar.getDrawable() instanceof BitmapDrawable && centre(avatar) == WOMAN_PINK);

        // and the choice outlives the screen: a new main screen shows it too
        TransferMainActivity again = Robolectric.buildActivity(TransferMainActivity.class).setup().get();
        assertEquals("Kitchen tablet", ((TextView) again.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void aGooglePhotosPictureIsCopiedAndCroppedThroughTheAppsFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        info.findViewById(R.id.choose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri photo = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/photo.png");
        shadowOf(app.getContentResolver()).registerInputStream(photo, app.getResources().openRawResource(R.drawable.ic_woman));
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        // the picture is copied next to the avatar and handed to the crop screen as our own content
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("com.diditransfer.tools.provider", crop.getData().getAuthority());
        assertTrue(crop.getData().getPath(), crop.getData().getPath().endsWith("_tmp.jpg"));
    }

    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
