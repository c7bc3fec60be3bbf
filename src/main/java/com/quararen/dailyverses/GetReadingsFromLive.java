/*
 * Fetches Bible readings from a JSON web service in two result shapes. The constructor turns the
 * mode into a service method name, sets URL from the DomainUrl preference and starts an AsyncTask.
 * Its background step, getPsalms, adds path segments, sends a GET with the SecureToken header and
 * parses the JSON array. The today's-reading modes fill arrReadingType with old and new text
 * pairs, while the speech, favourites and search modes fill arrReadings. onPostExecute checks the
 * list that matches the mode, dismisses the progress dialog, and then fills the views, opens
 * ReadingMainActivity or ReadingList, or shows a toast.
 */
package com.quararen.dailyverses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReadingsFromLive {

    private final String NAMESPACE = "http://tempuri.org/";
    /**
     * The constructor replaces this starting value before any request, so requests go to the
     * DomainUrl preference plus the method path.
     */
    private String URL = "http://service.example/WebService/AppsService.asmx";
    private String TAG = "PGGURU";
    private String strPsalmText = "";
    public String strMode = "";
    private Activity _activity;
    SharedPreferences SPInApp;
    public ProgressDialog progressDialog1;
    private Integer iBookID = 0, iCategoryID = 0, iOccasionID = 0, iNumber = 0;
    private String strPsalmCriteriaText = "";
    private String strPsalmFavourites = "";
    private  String strMethod = "";
    private String strSoapAction = "";
    private boolean bUrlExistsMode = true;
    private String strText = "";
    private String strModeSearch = "";
    /**
     * Holds results for the speech, favourites and search-criteria modes; onPostExecute reads it
     * in its final branch.
     */
    ArrayList<Reading> arrReadings = new ArrayList<Reading>();
    /**
     * Holds results for the two today's-reading modes; each entry pairs an old and a new reading
     * text.
     */
    ArrayList<ReadingType> arrReadingType = new ArrayList<ReadingType>();
    Button fab;
    /**
     * In TodaysReadingNew mode these receive the first entry's old and new text.
     */
    TextView txtView, txtView2;


    /**
     * strFilter becomes the search text in the speech, favourites and search-criteria modes and is
     * ignored by the today's-reading modes; only favourites and search criteria keep strMode1.
     * There is no category mode here, so no filter is parsed as a number.
     */
    public GetReadingsFromLive(String mode, String strFilter, String strMode1, Activity act,
                               ProgressDialog progressDialog, Button floatingActionButton, TextView floatingActionButtonTxt,
                               TextView floatingActionButton2Txt) {
        this.strMode = mode;
        this._activity = act;
        this.progressDialog1 = progressDialog;
        SPInApp = PreferenceManager.getDefaultSharedPreferences(act);
        this.fab =  floatingActionButton;
        this.txtView = floatingActionButtonTxt;
        this.txtView2 = floatingActionButton2Txt;
        // Both modes share one service method and both parse into arrReadingType; onPostExecute
        // decides whether to fill the views or open a screen.
        if (strMode == "TodaysReading" || strMode == "TodaysReadingNew") {
            strMethod = "GetNewTodaysReading";
            strSoapAction = "http://tempuri.org/GetNewTodaysReading";

        }  else if (strMode == "GetNewReadingsbySpeech") {
            strMethod = "GetNewReadingsbySpeech";
            strSoapAction = "http://tempuri.org/GetNewReadingsbySpeech";
            strText = strFilter;
        } else if (strMode == "GetNewReadingsbyFavourites") {
            strMethod = "GetNewReadingsbyFavourites";
            strSoapAction = "http://tempuri.org/GetNewReadingsbyFavourites";
            strText = strFilter;
            strModeSearch = strMode1;
        } else if (strMode == "GetReadingsbySearchCriteria") {
            strMethod = "GetReadingsbySearchCriteria";
            strSoapAction = "http://tempuri.org/GetReadingsbySearchCriteria";
            strText = strFilter;
            strModeSearch = strMode1;
        }
        // An unmatched mode leaves strMethod empty, so URL is the bare DomainUrl preference,
        // neither list is filled, and the toast is shown.
        URL = SPInApp.getString("DomainUrl", "") + strMethod;

        bUrlExistsMode = true;
        // The task is started last so the background thread sees the mode fields already set.
        AsyncCallWS task = new AsyncCallWS();
        task.execute();
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            getPsalms();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (strMode == "TodaysReadingNew") {
                // Success is measured on arrReadingType here, because the today's modes parse into
                // that list rather than arrReadings.
                if (arrReadingType.size() > 0) {
                    progressDialog1.dismiss();

                    if (fab != null) {
                        // The click opens ReadingMainActivity with the first reading pair and Mode
                        // TodaysReading; exceptions are swallowed, so a failed launch does nothing
                        // visible.
                        fab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Quotes oQuote = (Quotes) v.getTag();
                                    Intent intent = new Intent(_activity, ReadingMainActivity.class);
                                    intent.putExtra("ReadingData", arrReadingType.get(0));
                                    intent.putExtra("Mode", "TodaysReading");
                                    _activity.startActivity(intent);
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                    txtView.setText(arrReadingType.get(0).strBibleReadingOldText);
                    // txtView2 is set with no null check, so this mode needs both text views
                    // supplied.
                    txtView2.setText(arrReadingType.get(0).strBibleReadingNewText);
                } else {
                    progressDialog1.dismiss();
                    Toast.makeText(_activity.getBaseContext(), "No Response from server. Please try again later.", Toast.LENGTH_SHORT).show();
                }

            } else if (strMode == "TodaysReading") {
                if (arrReadingType.size() > 0) {
                    progressDialog1.dismiss();
                    Intent intent = new Intent(_activity, ReadingMainActivity.class);
                    // Only the first ReadingType is passed to the detail screen.
                    intent.putExtra("ReadingData", arrReadingType.get(0));
                    intent.putExtra("Mode", strMode);
                    _activity.startActivity(intent);
                } else {
                    progressDialog1.dismiss();
                    Toast.makeText(_activity.getBaseContext(), "No Response from server. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (arrReadings.size() > 0) {
                    progressDialog1.dismiss();
                    Intent intent = new Intent(_activity, ReadingList.class);
                    // The list is sent as a Serializable extra, so Reading elements must be
                    // serializable.
                    intent.putExtra("ReadingData", arrReadings);
                    intent.putExtra("Mode", strMode);
                    _activity.startActivity(intent);
                } else {
                    // Reached for an empty list from any cause: no results, a failed request or a
                    // parse error.
                    progressDialog1.dismiss();
                    Toast.makeText(_activity.getBaseContext(), "No Response from server. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

    /**
     * Builds the URL, makes a blocking GET and parses the JSON array body into one of the two
     * lists, chosen by strMode. Failures are only logged, which leaves the lists empty or partly
     * filled.
     */
    public void getPsalms(){

        JSONObject oResponse = new JSONObject();


        if(strMethod == "GetNewTodaysReading"){
            // day/month of today
            Calendar c = Calendar.getInstance();
            // MONTH counts from 0, so on 31 December the suffix is /31/12.
            URL += "/" + String.valueOf(c.get(Calendar.DATE)) + "/" + String.valueOf(c.get(Calendar.MONTH) + 1);
        } else if(strMethod == "GetNewReadingsbySpeech"){
            URL += "/" + Uri.encode(strText);
        } else if(strMethod == "GetNewReadingsbyFavourites"){
            // Favourites use a single encoded path segment; a filter of John 3 becomes /John%203.
            URL += "/" + Uri.encode(strText);
        } else if(strMethod == "GetReadingsbySearchCriteria"){
            try {
                oResponse.put("strType", strModeSearch);
                oResponse.put("strText", strText);
            } catch (JSONException e) {
            }
            // The search mode goes first and the text second, each encoded so that spaces and
            // slashes stay inside one segment.
            URL +="/"+Uri.encode(strModeSearch)+"/"+Uri.encode(strText);
        }
        HttpClient httpclient = new DefaultHttpClient();
        // Connection timeout in milliseconds, 320 seconds; it does not limit reading the response.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 320000);

        try {
            HttpGet get = new HttpGet(URL);
            get.setHeader( "Accept", "application/json" );
            get.setHeader( "Content-Type", "application/json" );
            // Sent as an empty value when no SecureToken preference is stored.
            get.setHeader( "securetoken", SPInApp.getString("SecureToken", "") );

            HttpResponse response = httpclient.execute(get);
            if (response != null) {
                JSONArray jArraySalams = new JSONArray();
                String strResponse =  EntityUtils.toString(response.getEntity());
                // A body that is not a JSON array throws here, and no items are parsed.
                jArraySalams = new JSONArray(strResponse);

                if (jArraySalams != null) {
                    for (int i=0;i<jArraySalams.length();i++){
                        JSONObject jArraySalam = jArraySalams.getJSONObject(i);
                        Reading readingObj = null;
                        ReadingType readingTypeObj = null;
                        // Parsing branches on strMode, not strMethod; today's items need
                        // BibleReadingID, strBibleReadingOldText and strBibleReadingNewText.
                        if (strMode == "TodaysReading" || strMode == "TodaysReadingNew") {
                            readingTypeObj = new ReadingType(jArraySalam.getInt("BibleReadingID"),
                                    jArraySalam.getString("strBibleReadingOldText"), jArraySalam.getString("strBibleReadingNewText"));
                            arrReadingType.add(readingTypeObj);
                        } else if (strMode == "GetNewReadingsbyFavourites" || strMode == "GetReadingsbySearchCriteria" || strMode == "GetNewReadingsbySpeech") {
                            readingObj = new Reading(jArraySalam.getInt("BibleReadingID"),jArraySalam.getString("strBibleReadingText"), jArraySalam.getString("strReadingType"));
                            arrReadings.add(readingObj);
                        }


                    }
                }
            }
        } catch (Exception e) {
            // onPostExecute infers failure only from an empty list, so the user sees just the
            // generic toast.
            e.printStackTrace();
        }

    }

}
