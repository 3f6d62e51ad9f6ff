/*
 * Shows one notification received as JSON, formats its date, and lets the user download and open
 * its attachment. onCreate decodes the "sampleObject" extra into a DataNotification and fills the
 * text views. Tapping the link view builds a URL from the notification's path and calls
 * downloadFile. That method registers attachmentDownloadCompleteReceive once, tracked by
 * attachmentReceiverRegistered, and queues the file with DownloadManager. When a download
 * completes, the receiver looks up its id and, on success, opens the local file with an
 * ACTION_VIEW intent; onDestroy unregisters the receiver only if the flag is set.
 */
package calnofen.bisekohat;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationDetaillsActivity extends AppCompatActivity {

    TextView txtName;
    TextView txtDay;
    TextView txtDate;
    TextView txtNotiLink;
    TextView txtDetails;
    /**
     * Set once the receiver is registered; it stops a second registration and keeps onDestroy from
     * unregistering a receiver that was never registered, which would throw
     * IllegalArgumentException.
     */
    boolean attachmentReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detaills);

        Gson gson = new Gson();
        Intent intent = getIntent();
        final String json = intent.getStringExtra("sampleObject");
        final DataNotification notification = gson.fromJson(json, DataNotification.class);


        //********  GET VIEW  *********************
        txtName= findViewById(R.id.textViewName);
        txtDay= findViewById(R.id.textViewDay);
        txtDate= findViewById(R.id.textViewDate);
        txtNotiLink= findViewById(R.id.textViewNotiLink);
        txtDetails= findViewById(R.id.textViewDetials);

        //*** DATE FORMATE

        String dateStr =notification.getDated();

        // Convert string to a date
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateObj = null;
        try {
            dateObj = curFormater.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String date = (String) DateFormat.format("dd", dateObj);
        String monthName    = (String) DateFormat.format("MMMM",   dateObj);
        String year         = (String) DateFormat.format("yyyy",   dateObj);

//** END DATE FORMATE

        txtName.setText(notification.getName());
        // txtDay gets the full month name, and txtDate gets the two-digit day, a comma and the
        // four-digit year.
        txtDay.setText(monthName);
        txtDate.setText(date +", "+year);
        txtNotiLink.setText(notification.getLink());
        txtNotiLink.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view){
                       Snackbar.make(view, "Wait for Download. Thanks ", Snackbar.LENGTH_LONG).setAction("No action", null).show();

                //*****  DOWNLOAD ATTACHMENT

                String attachment = "http://exam-board.example/"+notification.getPath();


                // The notification name is both the download title and, through downloadFileName,
                // the saved file name.
                downloadFile(NotificationDetaillsActivity.this,attachment,notification.getName() );

            }
        });
        txtDetails.setText(notification.getDetail());

    }

    @Override
    protected void onDestroy() {
        if (attachmentReceiverRegistered) {
            unregisterReceiver(attachmentDownloadCompleteReceive);
        }
        super.onDestroy();
    }


    /**
     * This method will doanload a file from url
     *
     * @param activity
     * @param downloadUrl
     * @param downloadTitle
     */
    public void downloadFile(Activity activity, String downloadUrl, String downloadTitle) {

        try {
            // A null or empty URL does nothing, with no message.
            if (downloadUrl != null && downloadUrl.isEmpty() == false) {
                Uri uri = Uri.parse(downloadUrl);
                // Registered on the activity passed in; here that is this activity, so the
                // unregister call in onDestroy applies to the same object.
                if (!attachmentReceiverRegistered) {
                    activity.registerReceiver(attachmentDownloadCompleteReceive, new IntentFilter(
                            DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    attachmentReceiverRegistered = true;
                }
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The MIME type comes from the URL's file extension and is null when the extension
                // is unknown.
                request.setMimeType(getMimeType(uri.toString()));
                request.setTitle(downloadTitle);
                request.setDescription("Downloading attachment..");
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Saved in the public Downloads folder under the last part of the title.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName(downloadTitle) );
                DownloadManager manager = (DownloadManager) activity
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
            }
        } catch (IllegalStateException illegalState) {
            Toast.makeText(activity, "Please insert an SD card to download file", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Returns the last name component of the title, to be stored directly in the downloads folder
     *
     * @param title
     * @return
     */
    private static String downloadFileName(String title) {
        if (title == null) {
            return null;
        }
        // getName keeps only the text after the last separator, so "a/b/report.pdf" becomes
        // "report.pdf" and the file lands directly in Downloads.
        String name = new File(title).getName();
        // A bare "." or ".." would name a directory, so its dots become underscores: "." gives "_"
        // and ".." gives "__".
        if (".".equals(name) || "..".equals(name)) {
            name = name.replace('.', '_');
        }
        return name;
    }

    /**
     * This method will get the mime type from url
     *
     * @param url
     * @return
     */
    private String getMimeType(String url) {
        String type = null;
        // For a URL ending in "file.pdf" the extension is "pdf" and the lookup gives
        // "application/pdf".
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * This broadcast reciver will capture the download complete tast
     */
    BroadcastReceiver attachmentDownloadCompleteReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The broadcast carries the id of the completed download; the query below looks up
            // that entry.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                openDownloadedAttachment(context, downloadId);
            }
        }
    };

    /**
     * This method will  open th edownloaded file
     *
     * @param context
     * @param downloadId
     */
    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        // Filtered by id, so the cursor holds at most one row; if the entry is gone, moveToFirst
        // is false and nothing opens.
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            // Only successful downloads that have a local URI are opened; failed ones are skipped
            // without a message.
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            }
        }
        // Closed whether or not a row was found.
        cursor.close();
    }

    /**
     * Used to open the downloaded attachment.
     *
     * @param context            Context.
     * @param attachmentUri      Attachment
     * @param attachmentMimeType Mime type.
     */
    private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if (attachmentUri != null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(context,"com.kohat.helpdesk.provider",file);
            }

            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            // Lets the viewer app read the content URI without holding a storage permission.
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "not open", Toast.LENGTH_LONG).show();
            }
        }
    }
}
