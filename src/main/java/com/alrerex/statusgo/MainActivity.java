/*
 * Builds the app's two tabs from the files in the status folder once storage permission is held.
 * onCreate loads the banner ad and then either builds the tabs at once or asks for permission; on
 * a grant, onRequestPermissionsResult runs the same build. The build lists the folder and sends
 * ".jpg" names to the image tab and every other name to the video tab. It writes a PNG thumbnail
 * for each video that lacks one, then hands both lists to a ViewPageAdapter.
 */
package com.alrerex.statusgo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    /**
     * Tags the request so onRequestPermissionsResult can match its answer.
     */
    final int permissionRequestCode=120;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AdView mAdView;
    @SuppressLint("WrongThread")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The SDK is initialized with the app id before the banner requests its first ad.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
         mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Without the permission nothing more is set up here; the tabs wait for the grant
        // callback.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},permissionRequestCode);
        } else {
            // The permission has already been granted continue normally
            viewPager = findViewById(R.id.ASD);
            ViewPageAdapter adap = new ViewPageAdapter(getSupportFragmentManager());
            ArrayList<filedata> video = new ArrayList<filedata>();
            ArrayList<filedata> image = new ArrayList<filedata>();
            String path = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/WhatsApp/Media/.Statuses/";
            // listFiles returns files in no guaranteed order, and that order becomes the order of
            // the tiles.
            File files[] = new File(path).listFiles();
            // A missing folder lists as null, and is shown as empty tabs.
            if (files == null)
                files = new File[0];
            // Both arrays are sized to the total file count, and only the first imageCount or
            // videoCount slots get filled. With 3 ".jpg" files and 2 others, each array has 5
            // slots: imageNames ends with 2 nulls and videoNames with 3.
            String[] imageNames = new String[files.length];
            String[] videoNames = new String[files.length];
            // The app folder is made before its .thumb subfolder because mkdir creates only the
            // last level of a path.
            String dest= Environment.getExternalStorageDirectory().getAbsoluteFile()+"/StatusGo/";
            if(!new File(dest).exists())
                new File(dest).mkdir();
            if(!new File(dest+"/.thumb/").exists())
                new File(dest+"/.thumb/").mkdir();

            // Separate counters fill each name array from slot 0 upward.
            int imageCount = 0, videoCount = 0;
            for (int i = 0; i < files.length; i++) {
                // The suffix test is case-sensitive, and any name without ".jpg", including
                // non-video files, lands in the video tab.
                if (files[i].getName().endsWith(".jpg")) {
                    image.add(new filedata(files[i].getName()));
                    // Names and list entries are added in step, so imageNames[k] names the same
                    // file as image.get(k).
                    imageNames[imageCount++] = files[i].getName();

                } else {
                    video.add(new filedata(files[i].getName()));
                    videoNames[videoCount++] = files[i].getName();
                    // The thumbnail is named after the video plus ".png", which is the name
                    // CustomAdapter loads for a video tile.
                    File file=new File(dest+"/.thumb/",videoNames[videoCount-1]+".png");
                    // A thumbnail left from an earlier launch is reused, so only new videos are
                    // decoded.
                    if(!file.exists()) {

                        // MINI_KIND gives a reduced-size frame taken from the video.
                        Bitmap bm = ThumbnailUtils.createVideoThumbnail(files[i].toString(), MediaStore.Video.Thumbnails.MINI_KIND);
                        // A file that is no decodable video gives no frame, and gets no thumbnail.
                        if (bm == null)
                            continue;

                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            // PNG is lossless, so the quality value 90 has no effect.
                            bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
                            fos.close();

                        } catch (IOException e) {
                            // A failed write leaves that video without a thumbnail, and the loop
                            // goes on.
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The order of adding sets the tab order: Images first, then Videos.
            adap.AddFragment(new FragImage(imageNames, image), "Images");
            adap.AddFragment(new FragVideo(videoNames, video), "Videos");
            tabLayout = findViewById(R.id.tabLayout);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setAdapter(adap);
            // Called again after setAdapter so the tabs are built from the adapter's two titles.
            tabLayout.setupWithViewPager(viewPager);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only this request code is handled; any other code does nothing.
        switch (requestCode) {
            case permissionRequestCode:
                // An interrupted request gives empty results, which are treated like a refusal.
                if(grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {


                        // This is the same folder setup and scan as in onCreate, run once the user
                        // grants access.
                        String dest= Environment.getExternalStorageDirectory().getAbsoluteFile()+"/StatusGo/";
                        if(!new File(dest).exists())
                            new File(dest).mkdir();
                        if(!new File(dest+"/.thumb/").exists())
                            new File(dest+"/.thumb/").mkdir();
viewPager = findViewById(R.id.ASD);
                        ViewPageAdapter adapter=new ViewPageAdapter(getSupportFragmentManager());
                        ArrayList<filedata> video=new ArrayList<filedata>();
                        ArrayList<filedata> image=new ArrayList<filedata>();
                        String path =Environment.getExternalStorageDirectory().getAbsoluteFile()+"/WhatsApp/Media/.Statuses/";
                        File files[]=new File(path).listFiles();
                        if(files==null)
                            files=new File[0];
                        String[] imageNames=new String[files.length];
                        String[] videoNames=new String[files.length];


                        int imageCount=0,videoCount=0;
                        for(int i=0;i<files.length;i++)
                        {
                            if(files[i].getName().endsWith(".jpg"))
                            {
                                image.add(new filedata(files[i].getName()));
                                imageNames[imageCount++]=files[i].getName();

                            }
                            else
                            {
                                video.add(new filedata(files[i].getName()));
                                videoNames[videoCount++]=files[i].getName();
                                File file=new File(dest+"/.thumb/",videoNames[videoCount-1]+".png");
                                if(!file.exists()) {

                                    Bitmap bm = ThumbnailUtils.createVideoThumbnail(files[i].toString(), MediaStore.Video.Thumbnails.MINI_KIND);
                                    // As in onCreate, a file with no decodable frame gets no
                                    // thumbnail but stays in the video tab.
                                    if(bm==null)
                                        continue;

                                    FileOutputStream fos = null;
                                    try {
                                        fos = new FileOutputStream(file);
                                        bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
                                        fos.close();

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }                                }
                            }


                        }
                        // These are the same two tabs as in onCreate, in the same order.
                        adapter.AddFragment(new FragImage(imageNames,image),"Images");
                        adapter.AddFragment(new FragVideo(videoNames,video),"Videos");
                        tabLayout = findViewById(R.id.tabLayout);
                        tabLayout.setupWithViewPager(viewPager);
                        viewPager.setAdapter(adapter);
                        tabLayout.setupWithViewPager(viewPager);
                        // Breaks only on a grant. A refusal falls through to the toast and a new
                        // request while the system would still show its prompt, so the prompt
                        // returns after every refusal but one with "don't ask again".
                        break;
                    }
                }
            // Reached only when no grant arrived; the tabs stay unbuilt until a later grant.
            Toast.makeText(this, "Please Accept permission", Toast.LENGTH_LONG).show();
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},permissionRequestCode);
        }
    }

}
