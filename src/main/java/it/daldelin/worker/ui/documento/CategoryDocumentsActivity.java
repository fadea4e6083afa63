/*
 * Hosts a CategoryDocumentsListFragment for one document category, which arrives as the
 * serializable "detail" extra and gives the toolbar its title from Descrizione. On first creation
 * it copies that category and the "id" extra into the fragment's arguments. Up goes to
 * HomeActivity and Back to the previous screen, and both leave with a slide-out-right animation.
 */
package it.daldelin.worker.ui.documento;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import it.daldelin.trenkpluslib.models.entity.TWArchivioDocumentiCategoriaModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.HomeActivity;

public class CategoryDocumentsActivity extends BaseActivity
{
  private static final String LOG_DEBUG = "CategoryDocumentsActivity";
  private TWArchivioDocumentiCategoriaModel mCategoria;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Read before super.onCreate so the category is ready for the toolbar title and the fragment
    // arguments below.
    mCategoria = (TWArchivioDocumentiCategoriaModel) getIntent().getSerializableExtra("detail");

    // Config
    super.onCreate(savedInstanceState);

    // Content view
    setContentView(R.layout.activity_category_documents_detail);

    // Set Toolbar
    setToolbar(R.id.toolbar_detail, mCategoria.Descrizione);

    // Only on first creation: after a recreation the fragment manager restores the fragment it
    // already holds, so adding one here would make a second copy.
    if (savedInstanceState == null)
    {
      Bundle arguments = new Bundle();
      arguments.putSerializable("detail", mCategoria);
      arguments.putInt("id", getIntent().getIntExtra("id", 0));


      CategoryDocumentsListFragment detailFragment = new CategoryDocumentsListFragment();
        detailFragment.setArguments(arguments);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.item_detail_container, detailFragment)

                .commit();
    }
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean onOption;

    if (item.getItemId() == android.R.id.home)
    {
      NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
      overridePendingTransition(R.anim.none, R.anim.slide_out_right);

      onOption = true;
    }
    else
    {
      onOption = super.onOptionsItemSelected(item);
    }

    return onOption;
  }

  @Override public void onBackPressed()
  {
    super.onBackPressed();
    overridePendingTransition(R.anim.none, R.anim.slide_out_right);
  }
}
