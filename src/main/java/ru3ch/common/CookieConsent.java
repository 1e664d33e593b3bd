/*
 * Inflates the cookie consent control into this layout and makes its link view open the cookie
 * policy address taken from a string resource.
 */
package ru3ch.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ru3ch.ncforza.R;

public class CookieConsent extends LinearLayout {

    public CookieConsent(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.control_cookie_consent, this);
        View tvLink = layout.findViewById(R.id.cc_link);
        // opens the cookie policy page in a browser
        tvLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The listener captures the constructor's context, so the intent is started from
                // whatever context inflated this view.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.cookie_consent_url))));
            }
        });
    }
}
