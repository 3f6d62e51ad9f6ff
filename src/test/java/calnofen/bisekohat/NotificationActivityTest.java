package calnofen.bisekohat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Looper;
import android.support.design.R.id;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import examboard.ExamBoardServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationActivityTest.PhoneDownloadManager.class)
public class NotificationActivityTest {

    static ExamBoardServer board;
    /** The phone's external storage, one for the class: FileProvider keeps the root it first finds. */
    static File storage;

    @BeforeClass
    public static void startBoard() throws Exception {
        board = Board.start();
        storage = Files.createTempDirectory("storage").toFile();
    }

    @AfterClass
    public static void stopBoard() {
        board.stop();
    }

    /** A phone's DownloadManager cursor has the media type column that Robolectric's lacks. */
    @Implements(DownloadManager.class)
    public static class PhoneDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getColumnIndex(String column) {
                    return DownloadManager.COLUMN_MEDIA_TYPE.equals(column) ? 99 : super.getColumnIndex(column);
                }

                @Override
                public String getString(int column) {
                    return column != 99 ? super.getString(column) : shadowOf(getRequest(
                            getLong(getColumnIndex(DownloadManager.COLUMN_ID)))).getMimeType().toString();
                }
            };
        }
    }

    @Test
    public void listShowsTheBoardsNotifications() throws Exception {
        NotificationActivity activity = openList();

        ListView list = activity.listView;
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Supplementary Admissions", ((TextView) row.findViewById(R.id.textViewRowName)).getText().toString());
        assertEquals("2025-07-01 12:00:00", ((TextView) row.findViewById(R.id.textViewRowDated)).getText().toString());
        assertEquals("/services/get_notifications.php {}", board.asked.get(board.asked.size() - 1));
    }

    @Test
    public void tappedRowShowsItsDetails() throws Exception {
        NotificationDetaillsActivity details = openDetails(0);

        assertEquals("Date Sheet Annual 2025", text(details, R.id.textViewName));
        assertEquals("January", text(details, R.id.textViewDay));
        assertEquals("15, 2025", text(details, R.id.textViewDate));
        assertEquals("Download the date sheet", text(details, R.id.textViewNotiLink));
        assertEquals("The annual exams of 2025 begin on 3 March.", text(details, R.id.textViewDetials));
    }

    @Test
    public void linkDownloadsTheAttachmentAndOpensIt() throws Exception {
        Intent view = completeDownload(openDetails(0));

        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.kohat.helpdesk.provider/downloads/Date%20Sheet%20Annual%202025", view.getData().toString());
        assertEquals("text/plain", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
    }

    @Test
    public void attachmentWithNoViewerGivesItsToast() throws Exception {
        NotificationDetaillsActivity details = openDetails(1);
        shadowOf(details.getApplication()).checkActivities(true);

        completeDownload(details);
        assertEquals("not open", ShadowToast.getTextOfLatestToast());
    }

    private static NotificationActivity openList() throws Exception {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(Board.idleUntil(() -> !activity.mView.isAdded()));
        return activity;
    }

    private static NotificationDetaillsActivity openDetails(int row) throws Exception {
        NotificationActivity activity = openList();
        ListView list = activity.listView;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(NotificationDetaillsActivity.class, next).setup().get();
    }

    /** Taps the link, then plays the phone: downloads the request from the board and tells the app it is done. */
    private static Intent completeDownload(NotificationDetaillsActivity details) throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");

        details.txtNotiLink.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wait for Download. Thanks ", text(details, id.snackbar_text));
        DownloadManager manager = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        assertEquals(1, shadow.getRequestCount());
        DownloadManager.Request request = shadow.getRequest(0);
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        String path = new Gson().fromJson(details.getIntent().getStringExtra("sampleObject"),
                DataNotification.class).getPath();
        assertEquals("http://exam-board.example/" + path, shadowRequest.getUri().toString());
        assertEquals(text(details, R.id.textViewName), shadowRequest.getTitle().toString());

        File file = new File(shadowRequest.getDestination().getPath());
        assertEquals(new File(storage, "Download/" + shadowRequest.getTitle()), file);
        try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
                receiver.onReceive(details, complete);
            }
        }
        return shadowOf(details).getNextStartedActivity();
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }
}
