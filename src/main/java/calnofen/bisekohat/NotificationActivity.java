/*
 * Fetches a list of notifications from the server and shows them in a list; tapping a row opens a
 * detail screen for that notification. onCreate creates the empty dataModels list and starts
 * LoadNotification. It then builds the adapter over that same list, so the response can fill it
 * and call notifyDataSetChanged. A tap turns the chosen DataNotification into JSON with Gson and
 * sends it as the "sampleObject" extra, which NotificationDetaillsActivity decodes.
 */
package calnofen.bisekohat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.roger.catloadinglibrary.CatLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    /**
     * Static, so every instance of this activity shares it; the response callback refreshes
     * whatever adapter is stored here when it runs.
     */
    private static CustomAdapterNotification adapter;
    ListView listView;
    ArrayList<DataNotification> dataModels;
    CatLoadingView mView ;


    private static String urlNotification = "http://exam-board.example/services/get_notifications.php" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mView = new CatLoadingView();
        mView.setText("Wait...");

        listView=findViewById(R.id.list);



        dataModels= new ArrayList<>();
        // Only starts the request; the response callback uses adapter, which the next lines
        // assign.
        LoadNotification();

        adapter= new CustomAdapterNotification(dataModels,getApplicationContext(),NotificationActivity.this);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // i is the row position, which matches the index in dataModels because the adapter
                // is built over that list.
                final DataNotification notification=dataModels.get(i);

                Gson gson = new Gson();
                // Serialised to a String so the whole object fits in one Intent extra; the detail
                // screen rebuilds it with Gson and the same class.
                String json = gson.toJson(notification);

                Intent sampleIntent = new Intent(NotificationActivity.this,NotificationDetaillsActivity.class);
                sampleIntent.putExtra("sampleObject", json);
                startActivity(sampleIntent);



            }
        });




    }

    //******************   LOAD NOTIFICATION ********************

    private void LoadNotification(){
        // Shown before the request is queued; both the success and the error listener dismiss it.
        mView.show(getSupportFragmentManager(),"");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlNotification, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                //********* JSON NOTIFICATION LOAD ******************

                String result = response.toString().trim();

                // The server answers with the literal text "false" when there is nothing to list;
                // any other body is parsed as a JSON array.
                if(result.equals("false")==false){

                    try {
                        JSONArray jsonArray=new JSONArray(result);
                        System.out.println("*****JARRAY*****"+jsonArray.length());

                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Each object needs all five keys, passed in constructor order name,
                            // link, detail, path, dated. A missing key throws JSONException, which
                            // ends the loop, so rows added before the bad object stay in the list.
                            dataModels.add(new DataNotification(jsonObject.getString("name"),jsonObject.getString("link") ,jsonObject.getString("detail"),jsonObject.getString("path"),jsonObject.getString("dated")));

                        }


                    }
                    catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
                else{

                    Toast.makeText(getApplicationContext(),"Student not found or Internet Connection problem"+result,Toast.LENGTH_LONG).show();
                }


                //********* END NOTIFICATION LOAD *************


                adapter.notifyDataSetChanged();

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

                // No fields are sent; the endpoint is called with an empty POST body.
                HashMap<String,String> params = new HashMap<String, String>();

                return params;
            }
        };
        Vconnection.getInstance(this).addRequestQue(stringRequest);




    }//   ******************   END LOAD NOTIFICATION ****************






}
