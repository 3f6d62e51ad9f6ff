package calnofen.bisekohat;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class Vconnection {

    private static Vconnection mInstance;
    private RequestQueue requestQueue;

    private Vconnection(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized Vconnection getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Vconnection(context);
        }
        return mInstance;
    }

    public <T> void addRequestQue(Request<T> request) {
        requestQueue.add(request);
    }
}
