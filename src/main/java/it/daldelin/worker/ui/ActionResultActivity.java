/*
 * Shows the outcome of an action from three Intent extras that newIntent sets: an optional toolbar
 * title, a message text and a success flag that picks the success or failure image.
 */
package it.daldelin.worker.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import it.daldelin.worker.R;

/**
 * Result of an action (a punch, an answer sent from a notification): an icon for success or
 * failure, and the message.
 */
public class ActionResultActivity extends BaseActivity {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_SUCCESS = "success";

    /**
     * The extras go under private keys, so an Intent for this screen has to be built here to carry
     * them under the names onCreate reads.
     */
    public static Intent newIntent(Context context, String title, String message, boolean success) {
        Intent intent = new Intent(context, ActionResultActivity.class);
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_MESSAGE, message);
        intent.putExtra(ARG_SUCCESS, success);
        return intent;
    }

    /**
     * Without a title the toolbar shows none.
     */
    public static Intent newIntent(Context context, String message, boolean success) {
        return newIntent(context, null, message, success);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_result);
        // getStringExtra returns null when no title was given, and setToolbar receives that null
        // as it is.
        setToolbar(R.id.toolbar_detail, getIntent().getStringExtra(ARG_TITLE));

        // A missing flag counts as failure, so an Intent built without newIntent shows the failure
        // icon.
        boolean success = getIntent().getBooleanExtra(ARG_SUCCESS, false);
        ImageView image = (ImageView) findViewById(R.id.image_action_result);
        image.setImageResource(success ? R.drawable.action_result_success : R.drawable.action_result_failure);
        ((TextView) findViewById(R.id.text_action_result)).setText(getIntent().getStringExtra(ARG_MESSAGE));
    }
}
