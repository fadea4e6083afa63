/*
 * Shows one document in two tabs: an embedded PDF viewer and a details page. The title and the
 * document arrive as fragment arguments, and the title is put on the activity's action bar each
 * time the options menu is prepared. onCreateView creates both tab fragments and records them with
 * their titles in the base class's sparse array and list, then lets the base class build the view.
 * setupViewPager pairs each fragment with its title by index in an adapter and registers this
 * fragment for page changes. A page change hides the soft keyboard, and fingerprint results are
 * passed on to the PDF tab.
 */
package it.daldelin.worker.ui.documento;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import it.daldelin.trenkpluslib.models.entity.TWDocumentoModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseTabsFragmentFragment;
import it.daldelin.worker.viewmodels.documento.BaseDocumentiViewModel;

/**
 * Fragment di dettaglio di un documento.
 *
 * come parametri accetta il titolo e il documento
 * Azioni possibili:
 * - vedo il documento; tipicamente il pdf incorporato
 * - accetto o rifiuto il documento
 * - visualizzo i dettagli del documento
 */
public class DocumentoViewerTabsFragment extends BaseTabsFragmentFragment implements ViewPager.OnPageChangeListener {

    /**
     * Argument key for the action bar title; the document uses DocumentoActivity's key.
     */
    private static final String PARAM_DOC_TITLE = "PARAM_DOC_TITLE";
    private Fragment mDocumentoTab;
    private Fragment mDettagliTab;

    BaseDocumentiViewModel mViewModel;

    public static DocumentoViewerTabsFragment newInstance(String title, TWDocumentoModel documento) {

        Bundle arguments = new Bundle();
        arguments.putString(PARAM_DOC_TITLE, title);
        arguments.putSerializable(DocumentoActivity.ARG_DOCUMENTO, documento);

        DocumentoViewerTabsFragment fragment = new DocumentoViewerTabsFragment();

        fragment.setArguments(arguments);
        return fragment;
    }

    public DocumentoViewerTabsFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called, which is where the title is set.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Update action bar title
        String title = getArguments().getString(PARAM_DOC_TITLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires a DocumentoActivity host; its flag decides how the PDF tab is created.
        boolean isInSignDocuments = ((DocumentoActivity) getActivity()).isInSignDocuments();

        mDocumentoTab = DocumentoPdfViewerFragment.newInstance(isInSignDocuments);

        mDettagliTab = new DocumentoDettagliFragment();

        // Setup tabs
        fragmentSparseArray.append(0, mDocumentoTab);
        // Titles are added in the same order as sparse array keys 0 and 1, because setupViewPager
        // looks up both with the same index.
        tabTitles.add(getString(R.string.documento_tab_title_documento));
        fragmentSparseArray.append(1, mDettagliTab);
        tabTitles.add(getString(R.string.documento_tab_title_dettagli));

        // The tabs must be filled before the base view is created.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void startLoadData() {

    }

    @Override
    protected Fragment getDetailFragment(int position) {
        return null;
    }

    @Override
    protected void setupViewPager() {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        // The count comes from tabTitles; a title without a fragment under the same key would add
        // a null fragment.
        for (int i = 0; i < tabTitles.size(); i++) {
            adapter.addFragment(fragmentSparseArray.get(i), tabTitles.get(i));
        }

        mViewPager.setAdapter(adapter);
        // Registered so onPageSelected runs on each tab switch.
        mViewPager.addOnPageChangeListener(this);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // When a view has focus, the keyboard is hidden from its window and the focus is cleared,
        // so input in one tab does not stay open after a switch; with no focused view nothing
        // happens.
        if (getActivity().getCurrentFocus() != null) {
            View focused = getActivity().getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            focused.clearFocus();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Valid only after onCreateView has created the PDF tab; the cast relies on the tab made by
     * DocumentoPdfViewerFragment.newInstance.
     */
    public void onFingerprintAuthCompleted(boolean success) {

        ((DocumentoPdfViewerFragment) mDocumentoTab).onFingerprintAuthCompleted(success);

    }
}
