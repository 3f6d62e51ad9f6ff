package calnofen.bisekohat;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import examboard.ExamBoardServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    static ExamBoardServer board;

    @BeforeClass
    public static void startBoard() throws Exception {
        board = Board.start();
    }

    @AfterClass
    public static void stopBoard() {
        board.stop();
    }

    @Test
    public void screenOpensWithTheBoardsYearsAndExams() throws Exception {
        board.asked.clear();
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();

        assertTrue(Board.idleUntil(() -> !activity.mView.isAdded()));
        assertFalse(loading.isShowing());
        assertEquals(asList("Matric Results", "Inter Results"), items(activity.spinnerExamClass));
        assertEquals(asList("2024", "2025"), items(activity.spinnerYear));
        assertEquals(asList("Annual", "Supplementary"), items(activity.spinnerExamCode));
        assertEquals(asList("/services/get_years.php {}", "/services/get_exams.php {}"), board.asked);
    }

    @Test
    public void resultButtonShowsTheStudentsResult() throws Exception {
        ResultActivity activity = openScreen();
        activity.spinnerExamClass.setSelection(1);
        activity.spinnerYear.setSelection(1);
        activity.spinnerExamCode.setSelection(0);
        activity.editTextRollNo.setText("2001");
        board.asked.clear();

        activity.btnResult.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.mView.getDialog().isShowing());
        assertTrue(Board.idleUntil(() -> !activity.mView.isAdded()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hamza \"Ham\" Shah S/D of Tariq Shah", text(dialog, R.id.textNameFN));
        assertEquals("Marks :  1012", text(dialog, R.id.textMarks));
        assertEquals("Remarks : Pass, A grade", text(dialog, R.id.textRemarks));
        assertEquals(asList("/services/get_results_detail.php {class_level=2, exam_code=1, roll_no=2001, year=4}"),
                board.asked);
        dialog.findViewById(R.id.buttonInstall).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyOrUnknownRollNumberGivesItsToast() throws Exception {
        ResultActivity activity = openScreen();
        board.asked.clear();

        activity.btnResult.performClick();
        assertEquals("Please fill roll number field.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.mView.isAdded());

        activity.editTextRollNo.setText("2001");
        activity.btnResult.performClick();
        assertTrue(Board.idleUntil(() -> !activity.mView.isAdded()));
        assertEquals("Student not found or Internet Connection problem record not found", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("/services/get_results_detail.php {class_level=1, exam_code=1, roll_no=2001, year=3}"),
                board.asked);
    }

    private static ResultActivity openScreen() throws Exception {
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
        assertTrue(Board.idleUntil(() -> !activity.mView.isAdded()));
        return activity;
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
