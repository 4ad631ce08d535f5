// Stand-in for PremiumHelper's upsell screen (the SDK is not public): a plain screen offering
// premium, built in code. There is no billing here: "Buy" answers "Purchase unavailable" and the user
// stays unpaid. "Close" leaves.
package com.zipoapps.premium.relaunch;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class RelaunchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);

        TextView offer = new TextView(this);
        offer.setText("Premium is offered: buy it to unlock everything.");
        offer.setGravity(Gravity.CENTER);
        offer.setTextSize(20);
        root.addView(offer);

        TextView status = new TextView(this);
        status.setGravity(Gravity.CENTER);
        status.setPadding(0, pad, 0, pad);
        root.addView(status);

        Button buy = new Button(this);
        buy.setText("Buy");
        buy.setOnClickListener(v -> {
            status.setText("Purchase unavailable");
            Toast.makeText(this, "Purchase unavailable", Toast.LENGTH_SHORT).show();
        });
        root.addView(buy);

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(close);

        setContentView(root);
    }
}
