package objects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.pelvinix.musictuner.R;

import java.util.List;

/**
 * Shows a dialog listing every activity that accepts plain-text ACTION_SEND. When one is picked,
 * it sends the stored subject and body straight to that activity and records in shareWithIndex
 * which kind of app it was.
 */
public class ShareHelper {

	Activity activity;
	Context context;
	String appName;
	String subject;
	String body;
	
	/**
	 * Left unchanged when the picked app's label matches none of the four checks, so it keeps the
	 * previous or default value.
	 */
	public int shareWithIndex=0; //0 => facebook, 1 => whats app, 2 => message, 3 => email

	public ShareHelper(Context context, Activity activity, String appName, String appID, String subject, String body) {
		this.activity = activity;
		this.context = context;
		this.subject = subject;
		this.body = body;
		this.appName = appName;
	}
	
	public void share() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		List<ResolveInfo> intentInfoList = 
	            context.getPackageManager().queryIntentActivities(sendIntent, 0);
		
		Log.d("Sharing Options Count",String.valueOf(intentInfoList.size()));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle("Share This Appum with...");
		
		final ShareIntentListAdapter adapter = new ShareIntentListAdapter(activity, R.layout.share_list, intentInfoList);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				final ResolveInfo info = adapter.getItem(which);
				final Intent shareIntent = new Intent(Intent.ACTION_SEND); 
				// Setting the class name targets the chosen activity directly instead of showing
				// the system chooser again.
				shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				 
				//Create the share Intent 
				shareIntent.setType("text/plain"); 
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject); 
				shareIntent.putExtra(Intent.EXTRA_TEXT, body);
				
				// The first three labels are matched case-insensitively, while the last test is a
				// case-sensitive substring check, so a label such as Email gives 3.
				String shareWith = info.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
				
				Log.d("Share With", shareWith);
				
				if(shareWith.equalsIgnoreCase("facebook")){
					setShareWithIndex(0);
				}else 
				if(shareWith.equalsIgnoreCase("whatsapp")){
					setShareWithIndex(1);
				}else 
				if(shareWith.equalsIgnoreCase("messaging")){
					setShareWithIndex(2);
				}else 
				if(shareWith.contains("mail")){
					setShareWithIndex(3);
				}
				((Activity) context).startActivityForResult(shareIntent, 12345);
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public int getShareWithIndex() {
		return shareWithIndex;
	}

	public void setShareWithIndex(int shareWithIndex) {
		this.shareWithIndex = shareWithIndex;
	}
}
