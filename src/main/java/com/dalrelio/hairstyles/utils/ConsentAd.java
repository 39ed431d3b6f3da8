/*
 * Decides whether ads should be non-personalized and records the user's ad consent choice. init
 * must run first, because it sets the context and preferences that every other method uses. A
 * choice stored earlier is applied straight away through initConsent. With none stored, the
 * consent SDK is asked whether the user is in the EEA or an unknown location, and only then does a
 * dialog offer accept or decline, storing the answer and applying it to the application's NPA
 * flag.
 */
package com.dalrelio.hairstyles.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.dalrelio.hairstyles.MyApplication;
import com.dalrelio.hairstyles.R;

public class ConsentAd {
    private static final String PREF_FILE_NAME = "PrefFile";
    private Context fContext;
    private SharedPreferences sharedPref;
    private ConsentInformation consentInformation;
    private int consentProvided;
    private static final int CONSENT_NOT_PROVIDED = 0;
    private static final int CONSENT_ACCEPTED = 1;
    private static final int CONSENT_DECLINED = 2;

    /**
     * Joins the package name with a string resource, so the stored choice sits under a
     * package-specific key inside PrefFile.
     */
    private String getPrefKey(){
    return fContext.getPackageName()+fContext.getString(R.string.consent_pref_key);
    }

    public void checkEEA() {

        consentInformation = ConsentInformation.getInstance(fContext);
       String[] publisherIds = {fContext.getString(R.string.ad_pub_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
                    Log.d("npa", "is NOT EEA");
                } else {
                    Log.d("npa", "is EEA");
                    showDialog();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }

    public void showDialog(){
        final Dialog consentDialog = new Dialog(fContext);
        // Back presses and outside taps cannot dismiss the dialog, so the user has to accept or
        // decline before the close button appears.
        consentDialog.setCancelable(false);
        consentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        consentDialog.setContentView(R.layout.dialog_consent_ad);
        consentDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final TextView textView = consentDialog.findViewById(R.id.textView);
        final TextView textView2 = consentDialog.findViewById(R.id.textView2);
        final TextView textViewAccepted = consentDialog.findViewById(R.id.textViewAccepted);
        final TextView textViewDeclined = consentDialog.findViewById(R.id.textViewDeclined);
        final Button agreeButton = consentDialog.findViewById(R.id.agreeButton);
        final Button noAgreeButton = consentDialog.findViewById(R.id.noAgreeButton);
        final Button closeWindow = consentDialog.findViewById(R.id.closeWindow);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes the choice asynchronously, and initConsent then updates the flag
                // right away for this session.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(getPrefKey(), CONSENT_ACCEPTED);
                editor.apply();
                initConsent(CONSENT_ACCEPTED);
                // Swaps the explanation for the accepted text and reveals the close button, which
                // is the only way out of the dialog.
                agreeButton.setVisibility(View.INVISIBLE);
                noAgreeButton.setVisibility(View.INVISIBLE);
                closeWindow.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                textViewAccepted.setVisibility(View.VISIBLE);
            }
        });

        noAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(getPrefKey(), CONSENT_DECLINED);
                editor.apply();
                initConsent(CONSENT_DECLINED);
                agreeButton.setVisibility(View.INVISIBLE);
                noAgreeButton.setVisibility(View.INVISIBLE);
                closeWindow.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                textViewDeclined.setVisibility(View.VISIBLE);
            }
        });

        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentDialog.dismiss();
            }
        });
        consentDialog.show();
        // Lets the links in these texts be tapped.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textViewAccepted.setMovementMethod(LinkMovementMethod.getInstance());
        textViewDeclined.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void init(Context context){
        fContext = context;
        sharedPref = fContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        consentProvided = sharedPref.getInt(getPrefKey(), CONSENT_NOT_PROVIDED);
        if (consentProvided == CONSENT_NOT_PROVIDED){
            checkEEA();
        } else {
            // For example, a stored 2 (declined) turns NPA on, while a stored 1 (accepted) turns
            // it off.
            initConsent(consentProvided);
        }
    }

    public void initConsent(int consentStatus) {
        // Any value other than declined, including not-provided, sets NPA to false.
        if (consentStatus == CONSENT_DECLINED){
            ((MyApplication) fContext.getApplicationContext()).setNPA(true);
        } else {
            ((MyApplication) fContext.getApplicationContext()).setNPA(false);
        }
    }
}
