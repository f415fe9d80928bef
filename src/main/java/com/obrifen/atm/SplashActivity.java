/*
 * Shows a fullscreen splash, checks connectivity, then runs a background task that waits a few
 * seconds and fetches a token from the server's getToken.php with basic auth, parsing the JSON
 * with Gson into a Token wrapped in a TaskResponse. Back on the UI thread, a failure shows a
 * dialog that cannot be cancelled, whose retry button schedules a fresh task after
 * CommonStuff.RETRY_SLEEP_TIME seconds. A success stores the token through saveToConstants and
 * SessionData, shows both descriptions with their images, then reveals the two language buttons.
 * Picking a language updates the locale, opens BusStopMapActivity asking it to locate the nearest
 * stop, and finishes the splash.
 */
package com.obrifen.atm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrifen.atm.common.CommonStuff;
import com.obrifen.atm.common.SessionData;
import com.obrifen.atm.model.TaskResponse;
import com.obrifen.atm.model.Token;
import com.obrifen.atm.restclient.JsonRestClient;
import com.obrifen.atm.util.LanguageUtil;
import com.obrifen.atm.util.NetworkUtil;

import java.util.Locale;

public class SplashActivity extends Activity {

    private static String TAG = SplashActivity.class.getName();
    /**
     * doInBackground multiplies this by 1000 for Thread.sleep, so the value 3 gives a 3000 ms
     * pause.
     */
    private static long SLEEP_TIME = 3;    // secondi di attesa prima della richiesta del token

    /**
     * These four views are filled and made visible only in onPostExecute after a successful token
     * response.
     */
    private TextView mDescrizioneIt;
    private TextView mDescrizioneEn;
    private ImageView mDescrizioneItImg;
    private ImageView mDescrizioneEnImg;
    private SessionData sessionData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if this call
        // comes after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Fetched before the task starts because onPostExecute writes the token id into it.
        sessionData = SessionData.getInstance(SplashActivity.this);

        mDescrizioneIt = (TextView) findViewById(R.id.descrizioneIt);
        mDescrizioneEn = (TextView) findViewById(R.id.descrizioneEn);
        mDescrizioneItImg = (ImageView) findViewById(R.id.descrizioneItImg);
        mDescrizioneEnImg = (ImageView) findViewById(R.id.descrizioneEnImg);

        // The token task starts only when checkOnlineElseExit returns true; otherwise onCreate
        // does nothing further.
        if(NetworkUtil.checkOnlineElseExit(SplashActivity.this)) {
            //interrogazione webservices per avere il token
            IntentLauncher launch = new IntentLauncher(this);
            launch.execute();
        }
    }

    /**
     * Called only from a successful onPostExecute, so both language buttons become usable only
     * once a token has been stored.
     */
    private void viewChoiceLanguage(){

        ImageButton italianLanguage = (ImageButton) findViewById(R.id.italyLanguage);
        italianLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageUtil.updateLanguage(SplashActivity.this, Locale.ITALY);
                Intent intent = new Intent(SplashActivity.this, BusStopMapActivity.class);
                // Both buttons start the map with the same extra; the only difference between them
                // is the locale passed to LanguageUtil.
                intent.putExtra("localizeUserNearestBusStop", true);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the map does not
                // return here and repeat the token request.
                finish();
            }
        });
        italianLanguage.setVisibility(View.VISIBLE);

        ImageButton englishLanguage = (ImageButton) findViewById(R.id.englishLanguage);
        englishLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageUtil.updateLanguage(SplashActivity.this, Locale.ENGLISH);
                Intent intent = new Intent(SplashActivity.this, BusStopMapActivity.class);
                intent.putExtra("localizeUserNearestBusStop", true);
                startActivity(intent);
                finish();
            }
        });
        englishLanguage.setVisibility(View.VISIBLE);
    }


    /**
     * An inner class, so it can reach the activity's views and sessionData; its result carries
     * either a parsed Token or an error message.
     */
    protected class IntentLauncher extends AsyncTask<Void,Void,TaskResponse<Token>> {

        /**
         * Used only to build the next launcher when the user retries.
         */
        private Context mContext;

        public IntentLauncher(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() { }


        @Override
        protected TaskResponse<Token> doInBackground(Void... params) {

            TaskResponse<Token> response = new TaskResponse<Token>();
            // An interrupted sleep is only logged, and the request still goes ahead.
            try {
                // Sleep for some time
                Thread.sleep(SLEEP_TIME*1000);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

            // Any exception while building the client, making the GET or parsing with Gson ends in
            // the catch below, which marks the response as failed.
            try {
                // Interrogazione del servizio
                JsonRestClient jsonClient = JsonRestClient.newInstance(CommonStuff.SERVER_PATH)
                                                          .addPath("getToken.php")
                                                          .setBasicAuth("<username>",
                                                                        "<password>");
                Log.d(TAG, "request: "+jsonClient);
                String out = jsonClient.get().getOutputString();
                Log.d(TAG, "response: "+out);
                response.value = new Gson().fromJson(out, Token.class);
                // Reached only if parsing threw nothing, so responseOk true always comes with a
                // value set by Gson.
                response.responseOk = true;
            } catch(Exception e) {
                Log.e(TAG, "errore nella comunicazione con il server", e);
                response.responseOk = false;
                response.errorMessage = e.getMessage();
            }

            return response;
        }


        @Override
        protected void onPostExecute(TaskResponse<Token> response) {

            // Runs on the UI thread, so the dialog and view updates here are allowed.
            if(!response.responseOk) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setMessage(R.string.message_service_is_not_active)
                       .setCancelable(false)
                       .setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                               //riprovo ad interrogare il server
                               new Handler().postDelayed(new Runnable() {
                                   public void run() {
                                       new IntentLauncher(mContext).execute();
                                   }
                               }, CommonStuff.RETRY_SLEEP_TIME*1000L);
                           }
                       });
                AlertDialog alert = builder.create();
                alert.show();

            } else {
                // The token is written to the constants and the session before the language
                // buttons appear, so the next screen starts with it available.
                response.value.saveToConstants();
                sessionData.setTokenId(response.value.getTokenId());
                mDescrizioneIt.setText(response.value.getDescriptionIt());
                mDescrizioneEn.setText(response.value.getDescriptionEn());
                mDescrizioneIt.setVisibility(View.VISIBLE);
                mDescrizioneEn.setVisibility(View.VISIBLE);
                mDescrizioneItImg.setVisibility(View.VISIBLE);
                mDescrizioneEnImg.setVisibility(View.VISIBLE);
                viewChoiceLanguage();
            }
        }
    }


}
