package com.example.carmap.adapter;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.example.carmap.R;
import com.example.carmap.fragment.ShowPicFragment;
import com.example.carmap.model.Product;
import com.example.carmap.myclass.MyToast;

import java.util.List;

/**
 * Adapter for a list of products: a tap on a row either downloads the file behind its URL or opens
 * it in ShowPicFragment, and a long press copies download URLs.
 */
public class MapAdapter extends RecyclerView.Adapter<MapAdapter.MyViewHolder> {

    Context context;
    List<Product> itemList;

    /**
     * context must be a FragmentActivity, since setFragment and checkPermission cast it to one;
     * the list is kept by reference, not copied.
     */
    public MapAdapter(Context context, List<Product> itemList) {
        this.context = context;
        this.itemList = itemList;

    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rec_map, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final Product items = itemList.get(position);

        holder.card_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The type is everything from the last dot, e.g. "a/b/map.pdf" gives ".pdf". A URL
                // with no dot makes lastIndexOf return -1 and substring throws.
                String type = items.getUrl().substring(items.getUrl().lastIndexOf("."));

                // ".pdf" and ".bin" are matched in both cases.
                if (type.equals(".pdf") || type.equals(".PDF")) {
                    pdfDownloader(items.getUrl(), items.getName());

                } else if (type.equals(".bin") ||
                        type.equals(".BIN")) {

                    binDownloader(items.getUrl(), items.getName());

                } else {

                    // The id is handed over through a static field, so it must be set before the
                    // fragment is created and shown.
                    ShowPicFragment.id = items.getId();
                    setFragment(new ShowPicFragment());

                }
            }
        });

        holder.card_map.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Same extension rule as the click handler; the copy only happens for downloadable
                // types, so keep both lists in step.
                String type = items.getUrl().substring(items.getUrl().lastIndexOf("."));

                if (type.equals(".pdf") ||
                        type.equals(".PDF") ||
                        type.equals(".bin") ||
                        type.equals(".BIN")) {

                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", items.getUrl());
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(context, "کپی شد", Toast.LENGTH_SHORT).show();
                    return true;
                }

                // Other rows leave the long press unconsumed, so the regular click listener still
                // fires and opens the picture.
                return false;
            }
        });

        holder.tv_map.setText(items.getName());
    }


    /**
     * Queues a download of url to the public Downloads folder as name + ".pdf". No storage
     * permission check is made here; checkPermission is separate.
     */
    public void pdfDownloader(String url, String name) {
        DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri Download_Uri = Uri.parse(url);

        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        //Restrict the types of networks over which this download may proceed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //Set whether this download may proceed over a roaming connection.
        request.setAllowedOverRoaming(false);
        //Set the title of this download, to be displayed in notifications (if enabled).
        request.setTitle(name);
        //Set a description of this download, to be displayed in notifications (if enabled)
        request.setDescription("Downloading...");
        //Set the local destination for the downloaded file to the public Downloads directory
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name + ".pdf");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // enqueue returns at once; the download runs in the system service and only its
        // notification reports the outcome.
        downloader.enqueue(request);

        new MyToast(context, "در حال ذخیره فایل مورد نظر ...").show();
    }


    /**
     * Same as pdfDownloader, except that the file is saved with a ".bin" suffix.
     */
    public void binDownloader(String url, String name) {
        DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri Download_Uri = Uri.parse(url);

        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        //Restrict the types of networks over which this download may proceed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //Set whether this download may proceed over a roaming connection.
        request.setAllowedOverRoaming(false);
        //Set the title of this download, to be displayed in notifications (if enabled).
        request.setTitle(name);
        //Set a description of this download, to be displayed in notifications (if enabled)
        request.setDescription("Downloading...");
        //Set the local destination for the downloaded file to the public Downloads directory
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name + ".bin");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        downloader.enqueue(request);

        new MyToast(context, "در حال ذخیره فایل مورد نظر ...").show();
    }


    /**
     * Returns true only when write access is already granted. Otherwise it starts the request and
     * returns false, and the result arrives later in the activity's callback with request code 0.
     */
    public boolean checkPermission() {
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)) {

            ActivityCompat.requestPermissions((FragmentActivity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);

            return false;
        } else {
            return true;
        }
    }


    /**
     * Replaces whatever is in R.id.frameLayout and pushes the change to the back stack, so Back
     * returns to this list.
     */
    private void setFragment(Fragment fragment) {

        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_map;
        private CardView card_map;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_map = itemView.findViewById(R.id.tv_map);
            card_map = itemView.findViewById(R.id.card_map);
        }
    }
}
