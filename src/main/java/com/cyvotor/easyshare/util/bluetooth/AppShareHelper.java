/*
 * Sends this app's own installed APK to another device by handing it to the system Bluetooth app
 * through a chooser.
 */
package com.cyvotor.easyshare.util.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.diditransfer.tools.R;

import java.io.File;

public class AppShareHelper {
    public static void shareApp(Context context) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.android.bluetooth");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        File apkFile = new File(context.getApplicationContext().getPackageResourcePath());
        Uri uri = Uri.fromFile(apkFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    context.getApplicationContext(),
                    "com.diditransfer.tools.provider",
                    apkFile
            );
        }
        intent.setDataAndType(uri, "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // NEW_TASK on both intents lets this start from a non-Activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_trans));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);

    }
}
