/*
 * Shows one news item passed in its starting Intent under the key "detail". onCreate fills the
 * collapsing toolbar, title, date, HTML body and header image from that item, and
 * onCreateOptionsMenu builds a share action from the same item. Both read the mNews field, which
 * stays null when the extra is missing; the screen then stays empty and no menu is created. Back
 * and up leave with a slide-out-right animation or the shared-element return transition.
 */
package it.daldelin.worker.ui.news;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.daldelin.trenkpluslib.models.entity.TWNewsFeedModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.util.AnalyticsManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class NewsDettaglioActivity extends BaseActivity {

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private TWNewsFeedModel mNews;
    private ImageView imageView;

    TextView textBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_dettaglio);

        Intent intent = getIntent();
        Serializable news = intent.getSerializableExtra("detail");
        if (news != null) {
            // The cast throws ClassCastException if the extra holds any other Serializable type.
            mNews = (TWNewsFeedModel) news;

            setToolbar(R.id.toolbar_login, null);

            collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
            collapsingToolbarLayout.setTitle(mNews.Titolo);
            // A transparent expanded title hides the toolbar text while the header is open, so the
            // toolbar shows the title only once it collapses; the large title text view below
            // shows it in the meantime.
            collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));

            imageView = (ImageView) findViewById(R.id.image_news);
            ((TextView) findViewById(R.id.text_news_detail_title)).setText(mNews.Titolo);
            // The pattern gives the day and month as two digits and the year as four digits,
            // separated by slashes.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            ((TextView) findViewById(R.id.text_news_detail_date)).setText(dateFormat.format(mNews.DatePublic));

            WebView webview = (WebView) findViewById(R.id.text_body);
            webview.getSettings().setJavaScriptEnabled(true);
            // Testo is rendered as an HTML page with JavaScript enabled, not set as plain text.
            webview.loadData(mNews.Testo, "text/html; charset=utf-8", "UTF-8");

            // The header image is loaded asynchronously through the shared ImageLoader instance,
            // from the item's news image URI.
            ImageLoader.getInstance().displayImage(mNews.getImageUriNews(), imageView);
        }

        // The screen view is sent on every creation, even when no news item was passed.
        AnalyticsManager.get(this).sendStatsGoogleAnalytics(getString(R.string.analytics_news_dettaglio));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a news item there is nothing to share, so no menu is shown.
        if (mNews == null)
            return false;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news_dettaglio, menu);
        MenuItem shareItem = menu.findItem(R.id.action_share);
        if (null != shareItem) {
            // SRC_ATOP keeps the icon's shape and paints its visible pixels white.
            shareItem.getIcon().setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        }

        ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

        // Create the share Intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, mNews.Testo);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mNews.getImageUriNews()));
        shareIntent.setType("*/*");
        // Set the share Intent
        actionProvider.setShareIntent(shareIntent);

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super so the animation applies to the finish: there is no enter
        // animation for the screen below, and this one slides out to the right.
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        if (item.getItemId() == android.R.id.home) {
            // Up plays the shared-element return transition where the platform supports it;
            // otherwise the activity simply finishes.
            ActivityCompat.finishAfterTransition(this);
            ret = true;
        } else
            ret = super.onOptionsItemSelected(item);
        return ret;
    }
}
