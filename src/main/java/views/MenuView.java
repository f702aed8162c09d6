/*
 * Builds the app's menu panel from the menu layout and wires its five rows to actions: opening the
 * store listing, sharing, opening the privacy page, starting the credits screen and ending the
 * process. Every constructor funnels into init, which inflates the layout into this view before
 * looking up the rows, so setMoreHeader attaches listeners to rows that already exist.
 */
package views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvinix.musictuner.CreditsActivity;
import com.pelvinix.musictuner.MainActivity;
import com.pelvinix.musictuner.R;

import objects.ShareHelper;

public class MenuView extends RelativeLayout {
    private LinearLayout exit_ll;
    public LinearLayout rate_ll, share_ll, privacy_ll, credits_ll;
    public static MenuView sInstance;

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.menu, this);
        // Each lookup runs only while its field is still null; because init is reached once per
        // constructor, every field starts empty and all five are filled from the freshly inflated
        // layout.
        if (rate_ll == null) {
            rate_ll = findViewById(R.id.rate_ll);
        }
        if (share_ll == null) {
            share_ll = findViewById(R.id.share_ll);
        }
        if (privacy_ll == null) {
            privacy_ll = findViewById(R.id.privacy_ll);
        }
        if (credits_ll == null) {
            credits_ll = findViewById(R.id.credits_ll);
        }
        if (exit_ll == null) {
            exit_ll = findViewById(R.id.exit_ll);
        }
        setMoreHeader();
    }

    public void setMoreHeader() {
        rate_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market scheme builds a store link from this app's own package name; when no
                // installed app can handle it, the ActivityNotFoundException is swallowed and the
                // tap does nothing.
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    getContext().startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                }
            }
        });


        share_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting context is also passed as the MainActivity argument, so this cast
                // fails unless the menu is shown inside that activity.
                ShareHelper shareHelper = new ShareHelper(getContext(), (MainActivity) getContext(),
                        getContext().getString(R.string.app_name), "", "Tune your music the natural way, with the #432Tuner",
                        "Check Out This 432 Tuner : https://tuner-app.example/get");
                shareHelper.share();
            }
        });
        privacy_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.tuner-app.example/privacy-policy/");
                Intent privacyPolicyLink = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    getContext().startActivity(privacyPolicyLink);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        credits_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CreditsActivity.class);
                getContext().startActivity(intent);
            }
        });
        exit_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Terminates the whole process with status 2 instead of finishing only the current
                // activity.
                System.exit(2);
            }
        });
    }
}
