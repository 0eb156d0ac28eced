/*
 * Shows a bundled offline HTML page in a WebView with a retry button that restarts MainActivity.
 * The server URL comes from the launching intent's "SERVER_URL" extra, or else from the string
 * resource. Retry passes that URL back to MainActivity along with a "Noconnection" flag.
 */
package pririro.star.jswpaints.in.Activities;

import pririro.star.jswpaints.in.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class NoConnectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_connection);

        WebView no=findViewById(R.id.noInternet);
        no.loadUrl("file:///android_asset/no_Internet.html");

        String SERVER_URL="";
        if (getIntent().hasExtra("SERVER_URL")){
            SERVER_URL = getIntent().getExtras().getString("SERVER_URL");
        }
        else {
            SERVER_URL=getString(R.string.SERVER_URL);
        }

        Button retry=findViewById(R.id.retry);
        final String finalSERVER_URL = SERVER_URL;
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoConnectionActivity.this, MainActivity.class);
                intent.putExtra("SERVER_URL", finalSERVER_URL);
                intent.putExtra("Noconnection",true);
                startActivity(intent);
                // finishAffinity closes this activity and every activity below it in the same
                // task, so pressing back from the new MainActivity does not return here.
                finishAffinity();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
