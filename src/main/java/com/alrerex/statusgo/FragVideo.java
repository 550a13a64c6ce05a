/*
 * Shows the video statuses as a grid of thumbnails and plays a tapped one in a dialog. The grid
 * uses CustomAdapter over arrayList, which loads the thumbnails MainActivity prepared for
 * non-".jpg" names, while the dialog picks the file by position from videoNames. Unlike the image
 * tab, both share buttons first copy the video into the app folder with StatusSaver and then share
 * that copy from dest, so sharing also marks the video as saved. Saving shows the interstitial ad
 * if one is loaded, as in the image tab.
 */
package com.alrerex.statusgo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FragVideo extends Fragment{
    private GridView gridView;
    private InterstitialAd mInterstitialAd;
    View view;
    /**
     * dest is the app folder path with a trailing slash.
     */
    String videoNames[],dest=Environment.getExternalStorageDirectory().getAbsoluteFile()+"/StatusGo/";
    ArrayList<filedata> arrayList;
    @SuppressLint("ValidFragment")
    public FragVideo(String videoNames[], ArrayList<filedata> arrayList)
    {
        this.videoNames=videoNames;
        this.arrayList=arrayList;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_grid, container, false);
        gridView = view.findViewById(R.id.gri);
        final CustomAdapter adapter = new CustomAdapter(getContext(),arrayList);
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Closing the ad loads a new one, so a later save can show it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }});
        // This is the status folder the videos are played from; the copies that get shared live
        // under dest instead.
        final String path =Environment.getExternalStorageDirectory().getAbsoluteFile()+"/WhatsApp/Media/.Statuses/";

        gridView.setAdapter(adapter);
        final StatusSaver saver=new StatusSaver();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position indexes videoNames, which MainActivity filled in the same order as
            // arrayList.
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                AlertDialog.Builder builder= new AlertDialog.Builder(getContext());
                // Layoutinflater
                LayoutInflater layoutInflater=getLayoutInflater();
                // inflating layout
                View dialogView=layoutInflater.inflate(R.layout.videopreview2,null);
                VideoView videoView;
                final ImageView shareall,save,share;
                videoView=dialogView.findViewById(R.id.videoView);
                share=dialogView.findViewById(R.id.imageView4);
                save=dialogView.findViewById(R.id.imageView5);
                shareall=dialogView.findViewById(R.id.imageView6);
                // getting path
                Uri vidpath=Uri.parse(path+videoNames[position]);
                // creating video controller
                MediaController controller=new MediaController(getContext());
                // assigning videoview to mediacontroller
                controller.setAnchorView(videoView);
                // assigning mediacontroller to videoview
                videoView.setMediaController(controller);
                // The status path has no scheme, and the media player opens such a Uri as a local
                // file path.
                videoView.setVideoURI(vidpath);
                videoView.requestFocus();
                // Playback starts before the dialog is built and shown, so the video runs as soon
                // as it appears.
                videoView.start();
                //   assigning view to Alertdialog
                builder.setView(dialogView);
                AlertDialog shot=builder.create();
                shot.show();

                // The save icon is accent-colored when a copy with this name already exists in the
                // app folder, and black otherwise; sharing creates that copy, so a shared video
                // reopens as saved.
                if(saver.isSaved(videoNames[position])) {

                    DrawableCompat.setTint(save.getDrawable(), ContextCompat.getColor(getContext(), R.color.colorAccent));
                }else
                {
                    DrawableCompat.setTint(save.getDrawable(), ContextCompat.getColor(getContext(), R.color.colorBlack));
                }
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Share first saves a copy into the app folder, then shares that copy.
                            // A failed copy is logged, and nothing is shared.
                            new StatusSaver(videoNames[position],getContext());
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        // Targeting the WhatsApp package skips the chooser.
                        share.setPackage("com.whatsapp");
                        // dest plus the name is the exact file StatusSaver just wrote, or one left
                        // from an earlier save, since it never copies over an existing file.
                        share.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(getContext(), "com.alrerex.statusgo.fileprovider", new File(dest+videoNames[position])));
                        share.setType("video/mp4");
                       startActivity(share);

                    }
                });
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The copy below runs whether or not an ad was ready; an ad that is not
                        // ready only triggers another load.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                        if (!saver.isSaved(videoNames[position])) {
                            try {
                                // On IOException the trace is logged, the partial file has been
                                // removed, and the icon stays black.
                                new StatusSaver(videoNames[position], getContext());
                                DrawableCompat.setTint(save.getDrawable(), ContextCompat.getColor(getContext(), R.color.colorAccent));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                shareall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // This is the same copy-first step as the share button, and an
                            // existing copy is reused.
                            new StatusSaver(videoNames[position], getContext());
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }

                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        // With no package set and a chooser titled "Share to", any app that
                        // accepts video can take the copy.
                        share.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(getContext(), "com.alrerex.statusgo.fileprovider", new File(dest+videoNames[position])));
                        share.setType("video/mp4");
                       startActivity(Intent.createChooser(share, "Share to"));
                    }
                });
            }
        });
        return view;
    }
}
