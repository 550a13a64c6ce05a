/*
 * Builds the square grid tiles for both tabs from a list of status file names. Each tile is
 * inflated once and loaded through Picasso. A ".jpg" name loads the file straight from the status
 * folder, and any other name loads the PNG thumbnail that MainActivity writes into the app
 * folder's .thumb subfolder. Every position gets its own view type, and that is what lets getView
 * hand back a recycled tile without loading it again.
 */
package com.alrerex.statusgo;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

class CustomAdapter implements ListAdapter{
    ArrayList<filedata> arrayList;
    Context context;
    Bitmap[] bma;
    View grid;
    /**
     * App folder with a trailing slash; getView reads video thumbnails from its .thumb subfolder.
     */
    String dest=Environment.getExternalStorageDirectory().getAbsoluteFile()+"/StatusGo/";
    String teams[],state[];
    public CustomAdapter(Context context,ArrayList<filedata> arrayList) {
        this.arrayList=arrayList;
        this.context=context;
        this.bma=new Bitmap[this.arrayList.size()];
    }


    /**
     * Returns the raw screen width in pixels. For example, a 1080-pixel-wide screen returns 1080.
     */
    public static  int getScreenWidthInPixels(Context context){

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        // One tile per list entry, so an empty list gives an empty grid.
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public View getView(final int position, View convertView, ViewGroup parent) {
        filedata item = arrayList.get(position);
        String path = (Environment.getExternalStorageDirectory().getAbsoluteFile() + "/WhatsApp/Media/.Statuses/");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list hands back only a view built for the same view type, and each type here is a
        // single position, so a recycled view already shows this item's image and is returned as
        // it is.
        if (convertView==null) {
            grid = inflater.inflate(R.layout.item, null);
            ImageView imageView = grid.findViewById(R.id.imageView);
            // images load directly, videos load their generated thumbnail
            if(item.filename.endsWith(".jpg")){
                // Tiles are a third of the screen width on each side, so a width of 1080 gives 360
                // by 360, center-cropped; NO_CACHE skips the memory cache lookup, so each new tile
                // decodes the file again.
                Picasso.with(context).load(new File(path+item.filename)).resize(getScreenWidthInPixels(context)/3,getScreenWidthInPixels(context)/3).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).into(imageView);}else {
                // The thumbnail name is the status name plus ".png", which is the name
                // MainActivity writes.
                Picasso.with(context).load(new File(dest+"/.thumb/"+item.filename+".png")).resize(getScreenWidthInPixels(context)/3,getScreenWidthInPixels(context)/3).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).into(imageView);
            }
        }	 else {
            grid = convertView;
        }

        return grid;
    }

    @Override
    public int getViewTypeCount() {
        // a list adapter must report at least one view type
        return Math.max(1, arrayList.size());
    }

    // every item has its own view type
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

}
