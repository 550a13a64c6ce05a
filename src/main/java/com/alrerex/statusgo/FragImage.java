/*
 * Shows the image statuses as a grid and opens a preview dialog for a tapped tile. The grid uses
 * CustomAdapter over arrayList, while the dialog looks the file up by position in imageNames, so
 * the two must stay in the same order. The dialog's three buttons do different things: one shares
 * the original status file straight to WhatsApp, one copies it into the app folder through
 * StatusSaver, and one shares it through the system chooser. One interstitial ad is created per
 * view, and a save click shows it if it has finished loading.
 */
package com.alrerex.statusgo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Grid tab for status images. imageNames[i] and arrayList[i] name the same file, because
 * MainActivity fills both in the same order.
 */
@SuppressLint("ValidFragment")
public class FragImage extends Fragment{
    private GridView gridView;
    private InterstitialAd mInterstitialAd;
    String imageNames[];
    ArrayList<filedata> arrayList;
    @SuppressLint("ValidFragment")
    public FragImage(String imageNames[], ArrayList<filedata> arrayList)
    {
        this.imageNames=imageNames;
        this.arrayList=arrayList;
    }
    View mv;
    View v;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        v=inflater.inflate(R.layout.frag_grid,container,false);
        final CustomAdapter adapter = new CustomAdapter(getContext(),arrayList);
        // This is the status folder the images are read from; both share buttons point at files
        // here, not at saved copies.
        final String path =Environment.getExternalStorageDirectory().getAbsoluteFile()+"/WhatsApp/Media/.Statuses/";
        gridView=v.findViewById(R.id.gri);
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Closing the ad loads a fresh one, so a later save click can show an ad again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }});
        gridView.setAdapter(adapter);
        // This instance only answers isSaved checks. The no-argument constructor copies nothing.
        final StatusSaver saver=new StatusSaver();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position is the tapped tile and indexes imageNames directly; the dialog and its
            // listeners are built anew on each tap.
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                AlertDialog.Builder builder= new AlertDialog.Builder(getContext());
                LayoutInflater layoutInflater=getLayoutInflater();
                View dialogView=layoutInflater.inflate(R.layout.imagepreview2,null);
                ImageView preview;
                final ImageView shareall,save,share;
                preview=dialogView.findViewById(R.id.imageView3);
                share=dialogView.findViewById(R.id.imageView4);
                save=dialogView.findViewById(R.id.imageView5);
                shareall=dialogView.findViewById(R.id.imageView6);
                preview.setImageBitmap(BitmapFactory.decodeFile(path+imageNames[position]));
                // Limits the preview to the image's own pixel width and height; each of these
                // lines decodes the file again.
                preview.setMaxWidth(BitmapFactory.decodeFile(path+imageNames[position]).getWidth());
                preview.setMaxHeight(BitmapFactory.decodeFile(path+imageNames[position]).getHeight());

                builder.setView(dialogView);

                AlertDialog shot=builder.create();
                shot.show();
                // The save icon is accent-colored when a copy with this name already exists in the
                // app folder, and black otherwise.
                if(saver.isSaved(imageNames[position])) {
                    DrawableCompat.setTint(save.getDrawable(), ContextCompat.getColor(getContext(), R.color.colorAccent));
                }else
                {
                    DrawableCompat.setTint(save.getDrawable(), ContextCompat.getColor(getContext(), R.color.colorBlack));
                }
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        // Limiting the intent to the WhatsApp package skips the chooser; the
                        // authority string must match a FileProvider declared for the app, or
                        // getUriForFile throws.
                        share.setPackage("com.whatsapp");
                        share.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(getContext(), "com.alrerex.statusgo.fileprovider", new File(path+imageNames[position])));
                        share.setType("image/jpg");
                       startActivity(share);

                    }
                });
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ad is only a side step. The copy below runs whether or not an ad was
                        // ready, and an ad that is not loaded only triggers another load.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        }

                        if(!saver.isSaved(imageNames[position])) {
                            try {
                                // The constructor does the copy and the media-store insert; on
                                // IOException the trace is logged and the icon keeps its black
                                // tint.
                                new StatusSaver(imageNames[position], getContext());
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
                        // This sends the same stream as the share button, but with no package set
                        // and a chooser titled "Share to", so any app that accepts images can take
                        // it.
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(getContext(), "com.alrerex.statusgo.fileprovider", new File(path+imageNames[position])));
                        share.setType("image/jpg");
                        startActivity(Intent.createChooser(share, "Share to"));

                    }
                });
            }
        });
        return v;
    }
}
