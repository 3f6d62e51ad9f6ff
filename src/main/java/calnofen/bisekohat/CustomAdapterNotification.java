package calnofen.bisekohat;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapterNotification extends ArrayAdapter<DataNotification> {

    Activity activity;

    public CustomAdapterNotification(ArrayList<DataNotification> data, Context context, Activity activity) {
        super(context, R.layout.row_item_notification, data);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.row_item_notification, parent, false);
        }
        DataNotification notification = getItem(position);

        TextView txtName = convertView.findViewById(R.id.textViewRowName);
        txtName.setText(notification.getName());

        TextView txtDated = convertView.findViewById(R.id.textViewRowDated);
        txtDated.setText(notification.getDated());

        return convertView;
    }
}
