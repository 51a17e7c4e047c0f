/*
 * Turns each user map into a list row showing the name, "devre" and school. A selected marker is
 * shown unless "isactive" is "0". The avatar is either a Base64-decoded picture or, when the
 * avatar string has length 1, a rounded letter with the name's first character. The font is loaded
 * from assets once in the constructor and applied when a row is inflated. The avatar is decoded on
 * an AsyncTask, but getView waits for it with get(), so the UI thread blocks until decoding
 * finishes.
 */
package com.tr.melvono.eyotek.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.RoundedLetterView;
import com.tr.melvono.eyotek.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class CustomActiveUsersAdapter extends ArrayAdapter<HashMap<String, String>> {
    public Context context;
    int layoutResourceId;
    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
    /**
     * A field rather than a local, but it is reassigned on every getView call.
     */
    RecordHolder holder;
    Typeface tf;


    public CustomActiveUsersAdapter(Context context, int layoutResourceId, List<HashMap<String, String>> modelMessage) {
        super(context, layoutResourceId, modelMessage);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.aList = modelMessage;
        Log.d("CustomAdapter ", "Created");
        // createFromAsset throws if the font file is missing from assets, which would fail adapter
        // construction.
        tf = Typeface.createFromAsset(context.getAssets(), "open_sans_light.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A fresh task is built on each call because an AsyncTask can be executed only once.
        final AsyncTask<String, Bitmap, Bitmap> asyncTask = new AsyncTask<String, Bitmap, Bitmap>(){
            @Override
            protected Bitmap doInBackground(String... params) {
                // Flag 0 is Base64.DEFAULT. Malformed Base64 throws IllegalArgumentException, and
                // bytes that are not an image make decodeByteArray return null.
                byte[] decodeByte = Base64.decode(params[0], 0);
                Bitmap imageBitmap = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
                return imageBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap imageBitmap) {
                super.onPostExecute(imageBitmap);
            }
        };
        holder = null;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new RecordHolder();
            holder.mameSurname = (TextView) row.findViewById(R.id.nameSurname);
            holder.avatar = (ImageView) row.findViewById(R.id.avatar);
            holder.devre = (TextView) row.findViewById(R.id.devre);
            holder.school = (TextView) row.findViewById(R.id.school);
            holder.selectedSign = (ImageView) row.findViewById(R.id.selectedSign);
            holder.roundedLetter = (RoundedLetterView) row.findViewById(R.id.avatarLetter);

            holder.mameSurname.setTypeface(tf);
            holder.devre.setTypeface(tf);
            holder.school.setTypeface(tf);

            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        String nameSurname = aList.get(position).get("namesurname");
        holder.mameSurname.setText(nameSurname);
        holder.devre.setText(aList.get(position).get("devre"));
        holder.school.setText(aList.get(position).get("school"));
        String isactive = aList.get(position).get("isactive");
        // A missing "isactive" key throws NullPointerException here. "0" hides the marker, and any
        // other value shows it.
        if(isactive.equals("0")){
            holder.selectedSign.setVisibility(View.GONE);
        }else {
            holder.selectedSign.setVisibility(View.VISIBLE);
        }
        String base64Avatar = aList.get(position).get("avatar");
            // A one-character avatar string means there is no picture, so the first letter of the
            // name is shown instead. The name must not be empty, or charAt throws.
            if(base64Avatar.length() == 1){
                holder.roundedLetter.setVisibility(View.VISIBLE);
                char firstLetter = nameSurname.charAt(0);
                holder.roundedLetter.setTitleText(String.valueOf(firstLetter));
            }else{
                holder.roundedLetter.setVisibility(View.GONE);
                try {
                    // get() blocks until decoding is done. On interruption or failure the error is
                    // logged and the ImageView keeps its previous image.
                    Bitmap loadedImage = asyncTask.execute(base64Avatar).get();
                    holder.avatar.setImageBitmap(loadedImage);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
        }

        return row;
    }

    public void convertbase64ToBitmap(String base64Str){

    }

    /**
     * Caches a user row's views, including the letter avatar and the selected marker.
     */
    static class RecordHolder {
        TextView mameSurname;
        TextView devre;
        TextView school;
        ImageView selectedSign;
        RoundedLetterView roundedLetter;
        ImageView avatar;
    }

}
