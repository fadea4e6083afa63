/*
 * Base for detail screens. onCreate inflates the shared detail layout and sets the toolbar from
 * the subclass's title; on first creation only, it adds the subclass's fragment with a copy of the
 * intent extras as its arguments. Up and back both close with a slide-out-right animation, and the
 * options menu is rebuilt from mMenuId whenever updateMenu is called.
 */
package it.daldelin.worker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import it.daldelin.worker.R;

import java.lang.ref.WeakReference;

public abstract class BaseDetailActivity extends BaseActivity {
    protected WeakReference<BaseFragment> weakFragment;
    public int mMenuId = R.menu.menu_main;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_dettaglio);

        String title = getToolbarTitle();
        setToolbar(R.id.toolbar_detail, title);
        // On recreation the fragment manager restores the fragment, so adding it again would
        // duplicate it. weakFragment is set only on first creation and stays null after a restore.
        if (savedInstanceState == null) {
            Bundle bundle;

            if (getIntent().getExtras() != null) {
                // Copying the extras means later changes to the fragment's arguments do not touch
                // the intent.
                bundle = new Bundle(getIntent().getExtras());
            } else {
                bundle = new Bundle();
            }

            BaseFragment detailFragment = getDetailFragment();
            if (detailFragment != null) {
                detailFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, detailFragment).commit();
                weakFragment = new WeakReference<>(detailFragment);
            }
        }
        // The layout may lack progressBar; hideProgressBar allows for that.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    protected abstract BaseFragment getDetailFragment();

    protected abstract String getToolbarTitle();

    protected void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEmpty(int iconResourceId, String testo) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.item_detail_container, EmptyFragment.newInstance(iconResourceId, testo))
                .commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up always returns to HomeActivity, whatever parent the manifest declares.
            NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
            overridePendingTransition(R.anim.none, R.anim.slide_out_right);

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the certificate menu is inflated; the default menu_main adds no items here.
        if (mMenuId == R.menu.menu_certificato) {
            getMenuInflater().inflate(mMenuId, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void updateMenu(int menuId) {
        mMenuId = menuId;
        invalidateOptionsMenu();
    }

}
