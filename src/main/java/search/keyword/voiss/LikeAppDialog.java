/*
 * Shows a title-less rating prompt with two buttons. One opens this app's Play Store page through
 * a view intent and closes the prompt, and the other only closes it.
 */
package search.keyword.voiss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class LikeAppDialog extends Activity {

    Button btn_rate_now, btn_remind_me_later;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.like_app);

        btn_rate_now = (Button) findViewById(R.id.btn_rate_now);
        btn_remind_me_later = (Button) findViewById(R.id.btn_remind_me_later);

        btn_rate_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store page is chosen by the package id appended to the details url, and if
                // no app handles the view intent, startActivity throws.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + "search.keyword.voiss");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                finish();
            }
        });
        btn_remind_me_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing only dismisses the prompt; nothing is saved to show it again later.
                finish();
            }
        });
    }
}
