/*
 * A RecyclerView adapter for user rows that binds the same keys as the list-view user adapter:
 * "namesurname", "devre", "school", "isactive" and "avatar". onCreateViewHolder inflates
 * placeholder_in_userlist, and UserHolder looks up its views once for each holder.
 * onBindViewHolder fills those views from the map at the given position. The avatar is decoded
 * from Base64 on an AsyncTask that is waited on at once, so binding blocks the UI thread during
 * decoding.
 */
package com.tr.melvono.eyotek.Adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.RoundedLetterView;
import com.tr.melvono.eyotek.R;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class CustomActiveUsersRViewAdapter extends RecyclerView.Adapter<CustomActiveUsersRViewAdapter.UserHolder>{
    private List<HashMap<String,String>> aList;

    public CustomActiveUsersRViewAdapter(List<HashMap<String,String>> aList){
        // The list is kept by reference, so later changes appear only after the matching notify
        // call on this adapter.
        this.aList = aList;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters, but attachToRoot is false because
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeholder_in_userlist, parent, false);

        return new UserHolder(view);
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {

        // A new task is needed on every bind, since an AsyncTask can run only once.
        final AsyncTask<String, Bitmap, Bitmap> asyncTask = new AsyncTask<String, Bitmap, Bitmap>(){
            @Override
            protected Bitmap doInBackground(String... params) {
                byte[] decodeByte = Base64.decode(params[0], 0);
                Bitmap imageBitmap = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
                return imageBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap imageBitmap) {
                super.onPostExecute(imageBitmap);
            }
        };

        String nameSurname = aList.get(position).get("namesurname");
        holder.nameSurname.setText(nameSurname);
        holder.devre.setText(aList.get(position).get("devre"));
        holder.school.setText(aList.get(position).get("school"));
        String isactive = aList.get(position).get("isactive");
        // A missing "isactive" key throws NullPointerException; only "0" hides the selected
        // marker.
        if(isactive.equals("0")){
            holder.selectedSign.setVisibility(View.GONE);
        }else {
            holder.selectedSign.setVisibility(View.VISIBLE);
        }
        String base64Avatar = aList.get(position).get("avatar");
        // Length 1 marks a user with no picture, and the name's first character is shown instead.
        // An empty name would throw on charAt.
        if(base64Avatar.length() == 1){
            holder.roundedLetter.setVisibility(View.VISIBLE);
            char firstLetter = nameSurname.charAt(0);
            holder.roundedLetter.setTitleText(String.valueOf(firstLetter));
        }else{
            holder.roundedLetter.setVisibility(View.GONE);
            try {
                // Waits on the UI thread for the decoded bitmap. A null result from undecodable
                // bytes clears the image, and caught failures are only logged.
                Bitmap loadedImage = asyncTask.execute(base64Avatar).get();
                holder.avatar.setImageBitmap(loadedImage);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size directly.
        return aList.size();
    }


    /**
     * Finds each row view once when the holder is created, so binding only sets values.
     */
    class UserHolder extends RecyclerView.ViewHolder{
        TextView nameSurname, devre, school;
        RoundedLetterView roundedLetter;
        ImageView selectedSign, avatar;
        public UserHolder(View itemView) {
            super(itemView);
            nameSurname = (TextView) itemView.findViewById(R.id.nameSurname);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            devre = (TextView) itemView.findViewById(R.id.devre);
            school = (TextView) itemView.findViewById(R.id.school);
            selectedSign = (ImageView) itemView.findViewById(R.id.selectedSign);
            roundedLetter = (RoundedLetterView) itemView.findViewById(R.id.avatarLetter);
        }
    }
}
