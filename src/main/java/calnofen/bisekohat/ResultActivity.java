/*
 * Looks up a student's result by exam type, year, class and roll number and shows it in a dialog.
 * The class spinner has two fixed entries. The year and exam-type spinners start empty and are
 * filled by LoadYears and then LoadExamTypes; the year success listener calls LoadExamTypes, so
 * exam types are only requested after a year response arrives. Each spinner's label list has a
 * code list whose entry at the same index is the value sent. LoadResult posts the codes at the
 * selected positions with the roll number; a found record opens showDialog, and anything else
 * shows a toast.
 */
package calnofen.bisekohat;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.roger.catloadinglibrary.CatLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends AppCompatActivity   {


    Button btnResult;

    EditText editTextRollNo;
    Spinner spinnerExamCode;
    Spinner spinnerYear;
    Spinner spinnerExamClass;



    /**
     * One loading view, shared by LoadYears, LoadExamTypes and LoadResult; each flow shows it and
     * its listeners dismiss it.
     */
    CatLoadingView mView ;
    /**
     * Labels shown in the exam-type spinner; examTypeCode holds the value sent for the label at
     * the same index, so the two are always appended together.
     */
    List<String> examType;
    List<String> examTypeCode;

    /**
     * Year labels for the spinner, kept at the same indexes as the codes in examYearCode.
     */
    List<String> examYear;
    List<String> examYearCode;

    /**
     * Class labels, paired by index with examClassCode.
     */
    List<String> examClass;
    List<String> examClassCode;


    private static String urlExamType = "http://exam-board.example/services/get_exams.php" ;
    private static String urlYear = "http://exam-board.example/services/get_years.php" ;

    private static String urlResult = "http://exam-board.example/services/get_results_detail.php" ;

    /**
     * Each adapter is built over one of the label lists; after items are added,
     * notifyDataSetChanged makes the spinner show them.
     */
    ArrayAdapter<String> classDataAdapter;

    ArrayAdapter<String> yearDataAdapter;
    ArrayAdapter<String> examdataAdapter;





    /**
     * Builds a dialog from exit_install_dialog_layout with a translucent theme, puts the three
     * prepared strings in its text views, and closes it when buttonInstall is tapped. Each call
     * creates a new Dialog, so isShowing is false when checked and the dialog always appears.
     */
    void showDialog(String name,String marks,String remarks) {
        final Dialog dialogD = new Dialog(ResultActivity.this, android.R.style.Theme_Translucent);
        dialogD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogD.getWindow().setGravity(Gravity.CENTER);
        dialogD.setContentView(R.layout.exit_install_dialog_layout);
        // Applied after setContentView so the window wraps the layout rather than filling the
        // screen.
        dialogD.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View button = dialogD.findViewById(R.id.buttonInstall);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogD.dismiss();
            }
        });

        TextView txtName= dialogD.findViewById(R.id.textNameFN);
        txtName.setText(name);

        TextView txtMarks= dialogD.findViewById(R.id.textMarks);
        txtMarks.setText(marks);

        TextView txtRemarks= dialogD.findViewById(R.id.textRemarks);
        txtRemarks.setText(remarks);

        if (!dialogD.isShowing()) {
            dialogD.show();
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        btnResult=findViewById(R.id.buttonResult);

        // The listener reads editTextRollNo, which is only assigned further down; that works
        // because clicks can only arrive after onCreate has returned.
        btnResult.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){

                // An empty roll number stops the request before any spinner values are read.
                if(editTextRollNo.getText().toString().equals("") || editTextRollNo.getText().toString().equals(null)){
                    Toast.makeText(getApplicationContext(),"Please fill roll number field.",Toast.LENGTH_LONG).show();
                }
                else{

                    LoadResult();

                }

            }



        });
        editTextRollNo= findViewById(R.id.editTextRollNoResult);
        spinnerExamClass= findViewById(R.id.spinnerExamClass);

        mView = new CatLoadingView();
        mView.setText("Loading...");

        examType = new ArrayList<String>();
        examTypeCode= new ArrayList<String>();

        examYear = new ArrayList<String>();
        examYearCode= new ArrayList<String>();

        examClass=new ArrayList<String>();
        examClassCode= new ArrayList<String>();


        // Labels and codes pair by index: "Matric Results" sends "1" and "Inter Results" sends
        // "2".
        examClass.add("Matric Results");
        examClass.add("Inter Results");

        examClassCode.add("1");
        examClassCode.add("2");

        classDataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, examClass);

        classDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerExamClass.setAdapter(classDataAdapter);


        //********  EXAM CLASS CODE LISTENER ******************
        spinnerExamClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The selection listeners do nothing; getParams reads each spinner's selected position
            // directly when the request is built.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });//************** END   EXAM CLASS SPINNER *****************


        //**** EXAME YEAR SPINNER   ****
        spinnerYear= findViewById(R.id.spinnerYearVeri);

        // Starts empty; LoadYears fills examYear and then refreshes this adapter.
        yearDataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, examYear);

        yearDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(yearDataAdapter);


        //**** EXAM YEAR LISTENER

        spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        //********* END *****   EXAM YEAR Spinner ********


        //******** EXAM CODE  ********


        spinnerExamCode= findViewById(R.id.spinnerExamTypeVeri);

        // Starts empty and is filled by LoadExamTypes.
        examdataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, examType);

        examdataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerExamCode.setAdapter(examdataAdapter);


        //******** EXAM CODE LISTENER ********

        spinnerExamCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });



        //*************   LOD YEARS ********
        LoadYears();




    }



    //********** LOAD RESULTS   ******************

    private void LoadResult(){
        // Dismissed by both the success and the error listener.
        mView.show(getSupportFragmentManager(),"");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlResult, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                //********** JSON DATA LOAD ******************

                String result = response.toString().trim();

                // The server answers with the literal text "record not found" when no result
                // matches; any other body is parsed as one JSON object.
                if(result.equals("record not found")==false){

                    try {
                        JSONObject jsonObject=new JSONObject(result);


                        String msg = "";
                        // Used only for console output; the dialog gets the same fields split into
                        // three strings.
                        msg =jsonObject.getString("name")+" S/D of "+jsonObject.getString("father_name")+".\nMarks :  "+jsonObject.getString("marks")+".\nRemarks : "+jsonObject.getString("remarks");

                        System.out.println(">>>>>>>>>>>   "+msg);

                        // With name "A", father_name "B" and marks "500", the dialog lines read "A
                        // S/D of B", "Marks :  500" and "Remarks : " followed by the remarks
                        // value.
                        showDialog("" + jsonObject.getString("name") + " S/D of " + jsonObject.getString("father_name") + "",
                                "Marks :  " + jsonObject.getString("marks") + "", "Remarks : "+jsonObject.getString("remarks")+"");

                    } catch (JSONException e) {

                        // Reached when the body is not a JSON object or lacks one of the four
                        // keys; the raw body is shown instead.
                        Toast.makeText(getApplicationContext(),""+result,Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
                else{

                    Toast.makeText(getApplicationContext(),"Student not found or Internet Connection problem "+result,Toast.LENGTH_LONG).show();
                }


                //***********   END GENERALS DATA LOAD ********************

                mView.dismiss();

                Log.d("response","result : "+result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mView.dismiss();
                error.printStackTrace();
                error.getMessage();
                Toast.makeText(getApplicationContext(),"Internet Connection problem or Some Error on Server",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String,String> params = new HashMap<String, String>();
                // The year and exam-type spinners must hold items by now. An empty spinner reports
                // position -1 (AdapterView.INVALID_POSITION), which these list lookups cannot
                // index.
                params.put("exam_code",examTypeCode.get(spinnerExamCode.getSelectedItemPosition()));
                params.put("roll_no",editTextRollNo.getText().toString());
                params.put("year",examYearCode.get(spinnerYear.getSelectedItemPosition()));
                params.put("class_level",examClassCode.get(spinnerExamClass.getSelectedItemPosition()));

                System.out.println(examTypeCode.get(spinnerExamCode.getSelectedItemPosition()) +"  >>>>> "+ editTextRollNo.getText().toString() + "   >>>>>  "+examYearCode.get(spinnerYear.getSelectedItemPosition()) + "   >>>>>  "+examClassCode.get(spinnerExamClass.getSelectedItemPosition()));


                return params;
            }
        };
        Vconnection.getInstance(this).addRequestQue(stringRequest);




    }

    //******************* LOAD EXAM TYPES


    private void LoadExamTypes(){

        // No loading view is shown here; this request closes the one LoadYears opened.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlExamType, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                //********** JSON DATA LOAD ******************

                String result = response.toString().trim();

                if(result.equals("false")==false){

                    try {
                        JSONArray jsonArray=new JSONArray(result);
                        System.out.println("*****JARRAY*****"+jsonArray.length());

                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);


                            // The label is added before "code" is read. An object with "name" but
                            // no "code" therefore throws after adding the label, leaving examType
                            // one entry longer than examTypeCode.
                            examType.add(jsonObject.getString("name"));
                            examTypeCode.add(jsonObject.getString("code"));

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs even when parsing stopped partway, so entries added before a bad object
                    // stay visible.
                    examdataAdapter.notifyDataSetChanged();

                }
                else{


                    Toast.makeText(getApplicationContext(),"Student not found or Internet Connection problem"+result,Toast.LENGTH_LONG).show();
                }


                //***********   END GENERALS DATA LOAD ********************
                mView.dismiss();
                Log.d("response","result : "+result);
                examdataAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mView.dismiss();
                error.printStackTrace();
                error.getMessage();
                Toast.makeText(getApplicationContext(),"Internet Connection problem or Some Error on Server",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String,String> params = new HashMap<String, String>();

                return params;
            }
        };
        Vconnection.getInstance(this).addRequestQue(stringRequest);

    }


    //********************   END LOAD EXAM TYPES    ***********************



    //******************  LOAD YEAR ***************

    private void LoadYears(){
        // Shown once for the whole chain of years and exam types; the listeners in LoadExamTypes,
        // or this method's error listener, dismiss it.
        mView.show(getSupportFragmentManager(),"");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlYear, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                //********** JSON DATA LOAD ******************

                String result = response.toString().trim();
                Log.d("response","result : "+result);
                // Whichever branch runs, the listener then calls LoadExamTypes, so exam types are
                // still requested when the year list stays empty.
                if(result.equals("false")==false){

                    try {
                        JSONArray jsonArray=new JSONArray(result);
                        System.out.println("*****JARRAY*****"+jsonArray.length());

                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);


                            // "name" is shown in the spinner and "code" is the year value sent
                            // with the result request.
                            examYear.add(jsonObject.getString("name"));
                            examYearCode.add(jsonObject.getString("code"));

                        }


                    } catch (JSONException e) {
                        // Unlike LoadExamTypes, a parse failure here also tells the user.
                        Toast.makeText(getApplicationContext(),"Some Error on Server ",Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                    yearDataAdapter.notifyDataSetChanged();

                }
                else{


                    Toast.makeText(getApplicationContext(),"Student not found or Internet Connection problem"+result,Toast.LENGTH_LONG).show();
                }


                //***********   END GENERALS DATA LOAD ********************
                // exam types are loaded after the years; that request closes the loading view
                LoadExamTypes();
                 Log.d("response","result : "+result);
                 yearDataAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed year request LoadExamTypes is never called, so the loading view has
                // to be dismissed here.
                mView.dismiss();
                error.printStackTrace();
                error.getMessage();
                Toast.makeText(getApplicationContext(),"Internet Connection problem or Some Error on Server",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // No fields are sent for the year list.
                HashMap<String,String> params = new HashMap<String, String>();

                return params;
            }
        };
        Vconnection.getInstance(this).addRequestQue(stringRequest);




    }

    //******************************    END LOAD YEAR




}
