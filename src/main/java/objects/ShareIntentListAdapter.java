/*
 * Adapts a list of resolved sharing activities for a list view. Each row shows the app's icon and
 * label, which are loaded through the activity's package manager when the row is requested.
 */
package objects;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinix.musictuner.R;

import java.util.List;

/**
 * One row a sharing app: its icon and label, read from its ResolveInfo.
 */
public class ShareIntentListAdapter extends ArrayAdapter<ResolveInfo> {

    private Activity activity;
    private int layoutId;

    public ShareIntentListAdapter(Activity activity, int layoutId, List<ResolveInfo> apps) {
        super(activity, layoutId, apps);
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled instead of inflating a new one. Inflating with attachToRoot
        // false lets the list view attach the row itself.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(layoutId, parent, false);
        ResolveInfo info = getItem(position);
        // loadIcon and loadLabel resolve through the PackageManager each time a row is shown;
        // nothing is cached here.
        PackageManager pm = activity.getPackageManager();
        ((ImageView) row.findViewById(R.id.share_icon)).setImageDrawable(info.loadIcon(pm));
        ((TextView) row.findViewById(R.id.share_label)).setText(info.loadLabel(pm));
        return row;
    }
}
