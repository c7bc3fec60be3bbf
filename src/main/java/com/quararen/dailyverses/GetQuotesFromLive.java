/*
 * Fetches quotes from a JSON web service and shows them. The constructor turns the caller's mode
 * into a service method name, builds URL from the DomainUrl preference, and starts an AsyncTask.
 * Its background step runs getPsalms, which adds path segments for the mode, sends a GET with the
 * SecureToken preference as a header, and fills arrQuotes. Back on the UI thread, onPostExecute
 * reads arrQuotes, dismisses the progress dialog, and then fills the given button and text view,
 * opens a detail or list screen, or shows a toast when nothing came back.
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
import org.json.JSONObject;

public class GetQuotesFromLive {

    private final String NAMESPACE = "http://tempuri.org/";
    /**
     * The constructor sets this to the DomainUrl preference plus the method name, and getPsalms
     * then extends it with path segments, so each call to getPsalms adds another suffix.
     */
    private String URL = "";
    private String TAG = "PGGURU";
    private String strPsalmText = "";
    /**
     * The mode the caller passed in; onPostExecute reads it again to decide how the results are
     * shown.
     */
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
     * getPsalms fills this on the background thread and onPostExecute reads it on the UI thread;
     * AsyncTask makes the background writes visible before onPostExecute runs.
     */
    ArrayList<Quotes> arrQuotes = new ArrayList<Quotes>();
    /**
     * Used only in TodaysQuoteNew mode; fab may be null, in which case no click handler is set.
     */
    Button fab;
    TextView txtView, txtView2;


    /**
     * strFilter is parsed as a category number in QuotesfromCategory mode and is taken as search
     * text in the speech, favourites and search-criteria modes; only the last two keep strMode1.
     * onPostExecute dismisses progressDialog in every outcome.
     */
    public GetQuotesFromLive(String mode, String strFilter, String strMode1, Activity act, ProgressDialog progressDialog,
                             Button floatingActionButton, TextView floatingActionButtonTxt,
                             TextView floatingActionButton2Txt) {
        this.strMode = mode;
        this._activity = act;
        this.progressDialog1 = progressDialog;
        SPInApp = PreferenceManager.getDefaultSharedPreferences(act);
        this.fab =  floatingActionButton;
        this.txtView = floatingActionButtonTxt;
        this.txtView2 = floatingActionButton2Txt;
        // Both today's-quote modes call the same service method and differ only in how
        // onPostExecute presents the result.
        if (strMode == "TodaysQuote" || strMode == "TodaysQuoteNew") {
            strMethod = "GetNewTodaysQuote";
            strSoapAction = "http://tempuri.org/GetNewTodaysQuote";
        } else if (strMode == "QuotesfromCategory") {
            strMethod = "GetNewQuotesfromCategory";
            strSoapAction = "http://tempuri.org/GetNewQuotesfromCategory";
            // A non-numeric filter makes parseInt throw here, inside the constructor, before any
            // request starts.
            iCategoryID = Integer.parseInt(strFilter);
        } else if (strMode == "GetNewQuotesbySpeech") {
            strMethod = "GetNewQuotesbySpeech";
            strSoapAction = "http://tempuri.org/GetNewQuotesbySpeech";
            strText = strFilter;
        } else if (strMode == "GetQuotesbyFavourites") {
            strMethod = "GetNewQuotesbyFavourites";
            strSoapAction = "http://tempuri.org/GetNewQuotesbyFavourites";
            strText = strFilter;
            strModeSearch = strMode1;
        } else if (strMode == "GetQuotesbySearchCriteria") {
            strMethod = "GetQuotesbySearchCriteria";
            strSoapAction = "http://tempuri.org/GetQuotesbySearchCriteria";
            strText = strFilter;
            strModeSearch = strMode1;
        }
        // If mode matches no branch, strMethod stays empty and URL is just the DomainUrl
        // preference, which is empty if unset.
        URL = SPInApp.getString("DomainUrl", "") + strMethod;

        bUrlExistsMode = true;
        // The task is started last so that URL and the filter fields are already set when the
        // background thread reads them.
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
            if (strMode == "TodaysQuoteNew") {
                // Only the first quote is used in this mode; any further entries are ignored.
                if (arrQuotes.size() > 0) {
                    progressDialog1.dismiss();

                    if (fab != null) {
                        // The listener opens QuoteMainActivity with the first quote and Mode
                        // TodaysQuote; any exception is swallowed, so a failed launch leaves the
                        // screen unchanged.
                        fab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Quotes oQuote = (Quotes) v.getTag();
                                    Intent intent = new Intent(_activity, QuoteMainActivity.class);
                                    intent.putExtra("QuoteData", arrQuotes.get(0));
                                    intent.putExtra("QuoteType", "1");
                                    intent.putExtra("Mode", "TodaysQuote");
                                    _activity.startActivity(intent);
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                    txtView.setText(arrQuotes.get(0).strQuoteText);
                } else {
                    progressDialog1.dismiss();
                    Toast.makeText(_activity.getBaseContext(), "No Response from server. Please try again later.", Toast.LENGTH_SHORT).show();
                }

            } else if (strMode == "TodaysQuote") {
                if (arrQuotes.size() > 0) {
                    progressDialog1.dismiss();
                    Intent intent = new Intent(_activity, QuoteMainActivity.class);
                    intent.putExtra("QuoteData", arrQuotes.get(0));
                    intent.putExtra("Mode", strMode);
                    _activity.startActivity(intent);
                } else {
                    progressDialog1.dismiss();
                    Toast.makeText(_activity.getBaseContext(), "No Response from server. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (arrQuotes.size() > 0) {
                    progressDialog1.dismiss();
                    // The whole list goes to QuoteList as a Serializable extra, so its Quotes
                    // elements must be serializable too.
                    Intent intent = new Intent(_activity, QuoteList.class);
                    intent.putExtra("QuoteData", arrQuotes);
                    intent.putExtra("Mode", strMode);
                    _activity.startActivity(intent);
                } else {
                    // Reached whenever the list is empty, whether the server returned [] or the
                    // request or parsing failed.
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
     * Builds the final URL, makes a blocking GET and parses the body as a JSON array into
     * arrQuotes. It returns nothing and signals failure only by leaving arrQuotes empty or partly
     * filled.
     */
    public void getPsalms(){

        JSONObject oResponse = new JSONObject();


        if(strMethod == "GetNewTodaysQuote"){
            // day/month of today
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH counts from 0, hence the +1; on 5 March the suffix is /5/3, giving
            // DomainUrl + GetNewTodaysQuote/5/3.
            URL += "/" + String.valueOf(c.get(Calendar.DATE)) + "/" + String.valueOf(c.get(Calendar.MONTH) + 1);
        } else if(strMethod == "GetNewQuotesfromCategory"){
            URL += "/" + iCategoryID;
        } else if(strMethod == "GetNewQuotesbySpeech"){
            // Uri.encode percent-encodes spaces and slashes, so a phrase like peace/joy stays one
            // path segment, peace%2Fjoy.
            URL += "/" + Uri.encode(strText);
        } else if(strMethod == "GetNewQuotesbyFavourites"){
            // Favourites send the text first and the search mode second; search criteria below use
            // the opposite order.
            URL += "/" + Uri.encode(strText) + "/" + Uri.encode(strModeSearch);
        } else if(strMethod == "GetQuotesbySearchCriteria"){
            URL +="/"+Uri.encode(strModeSearch)+"/"+Uri.encode(strText);
        }
        HttpClient httpclient = new DefaultHttpClient();
        // Connection timeout in milliseconds, about 320 seconds; it bounds only setting up the
        // connection.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 320000);

        try {
            HttpGet get = new HttpGet(URL);
            get.setHeader( "Accept", "application/json" );
            get.setHeader( "Content-Type", "application/json" );
            // Sent as an empty header value when no SecureToken preference is stored.
            get.setHeader( "securetoken", SPInApp.getString("SecureToken", "") );

            HttpResponse response = httpclient.execute(get);
            if (response != null) {
                JSONArray jArraySalams = new JSONArray();
                String strResponse =  EntityUtils.toString(response.getEntity());
                // Throws if the body is not a JSON array, such as an object or an HTML error page;
                // the catch below then leaves arrQuotes empty.
                jArraySalams = new JSONArray(strResponse);

                if (jArraySalams != null) {
                    for (int i=0;i<jArraySalams.length();i++){
                        JSONObject jArraySalam = jArraySalams.getJSONObject(i);
                        Quotes psalmObj = null;
                        // These three methods key each quote by iQuotesCategoryID, while today's
                        // quote and favourites use iQuotesID; a missing key makes getInt or
                        // getString throw.
                        if (strMethod == "GetNewQuotesfromCategory" || strMethod == "GetNewQuotesbySpeech" || strMethod == "GetQuotesbySearchCriteria") {
                            psalmObj = new Quotes(jArraySalam.getInt("iQuotesCategoryID"), jArraySalam.getString("strPsalmText"), jArraySalam.getInt("iGeneralQuote"));
                        } else {
                            psalmObj = new Quotes(jArraySalam.getInt("iQuotesID"), jArraySalam.getString("strPsalmText"), jArraySalam.getInt("iGeneralQuote"));
                        }
                        // Items are added one by one, so a bad item midway leaves the earlier ones
                        // in the list.
                        arrQuotes.add(psalmObj);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged; onPostExecute judges success solely by whether arrQuotes is
            // empty.
            e.printStackTrace();
        }

    }

}
