/*
 * Hosts two tabs, documents awaiting signature and the archive, in a view pager, and for a
 * referente user in a branded build lets the user filter both tabs by company. onCreate registers
 * the two child fragments and their titles by index, and setupViewPager later reads them back in
 * that order. The company list is fetched through the view model and cached in static fields
 * shared by all instances, tagged with the user it was loaded for; a non-empty list swaps in the
 * referente menu. Picking a company from that menu resets both child lists to the chosen agent id
 * and shows its label in the header.
 */
package it.daldelin.worker.ui.documento;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.common.base.Function;

import it.daldelin.trenkpluslib.models.entity.TWUserDetailModel;
import it.daldelin.trenkpluslib.models.entity.TWUserModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaUserDetailModel;
import it.daldelin.worker.R;
import it.daldelin.worker.application.TWApplication;
import it.daldelin.worker.ui.BaseTabsFragmentFragment;
import it.daldelin.worker.ui.util.LoginManager;
import it.daldelin.worker.ui.util.form.BaseFormSelectionDialog;
import it.daldelin.worker.ui.util.form.IdValue;
import it.daldelin.worker.ui.util.form.SelectionDialog;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.documento.BaseDocumentiViewModel;
import it.daldelin.worker.viewmodels.registrazione.FormModel;
import it.daldelin.worker.viewmodels.registrazione.FormModelBuilder;

import java.util.ArrayList;
import java.util.List;

public class DocumentiTabsFragment extends BaseTabsFragmentFragment implements ViewPager.OnPageChangeListener {


    // region "Constants"
    public final static String CODE_ID_AGENTE="IdAgente";
    //endregion

    // region "Private Members"
    private static final String TAG = "Sezione Documenti";


    /**
     * Kept static so the company list outlives this fragment and is fetched at most once per
     * login, not once per fragment instance.
     */
    private static List<TWUserDetailModel> listaAziende;
    /**
     * Set once the first response for a user arrives, even an empty one, so a user with no
     * companies is not queried again on every onCreate.
     */
    private static boolean isListaAziendeLoaded= false;
    /**
     * The user the cached list belongs to; it is compared by reference with
     * LoginManager.currentUser, so a different user object triggers a fresh fetch.
     */
    private static TWUserModel utenteListaAziende;

    //endregion

    // region "Public Members"

    // formats a company entry by its label
    public static Function<TWUserDetailModel,String> FORMATTER_AZIENDE_DEFAULT = new Function<TWUserDetailModel, String>() {
        @Override
        public String apply(TWUserDetailModel input) {
            // Formatting with %s turns a null label into the text "null" rather than throwing.
            return String.format("%s",input.Label);
        }
    };



    //endregion

    // region "Private Fields"
    private DocumentiDaFirmareListFragment mDocumentiDaFirmare;
    private ArchivioCategoryListFragment mArchivio;
    //endregion

    // region "Public Fields"
    BaseDocumentiViewModel mViewModel;
    //endregion

    // region "Override Lifecycle"
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDocumentiDaFirmare = DocumentiDaFirmareListFragment.newInstance(0);
        mArchivio = new ArchivioCategoryListFragment();

        mViewModel = BaseDocumentiViewModel.newInstance(getContext());

        // Keys 0 and 1 must stay contiguous and in the same order as tabTitles, because
        // setupViewPager looks fragments up by index from 0 up to the title count.
        fragmentSparseArray.append(0,mDocumentiDaFirmare);
        tabTitles.add(getString(R.string.documento_tab_title_da_firmare));

        fragmentSparseArray.append(1,mArchivio);
        tabTitles.add(getString(R.string.documento_tab_title_archivio));

        // Starts with an empty menu; the referente menu replaces it only once a non-empty company
        // list is known.
        setHomeMenu(R.menu.menu_empty);
        TWUserModel user = LoginManager.currentUser;
        if (user!=null && user.isReferente()&&TWApplication.isBranded()){
            // Fetches when nothing has been loaded yet or when the cached list belongs to another
            // user object.
            if(!isListaAziendeLoaded || utenteListaAziende != user) {
                // Another login drops the list of the user before it.
                listaAziende = null;
                utenteListaAziende = user;
                mViewModel.getAgenteLinkState(new ViewModelCallbacks<TWRispostaUserDetailModel>() {
                    @Override
                    public void onResponse(TWRispostaUserDetailModel response) {
                        // A null or empty Dati leaves the list null, so the company menu item
                        // never appears for this user.
                        if (response.Dati != null && !response.Dati.isEmpty()) {
                            listaAziende = response.Dati;
                            setHomeMenu(R.menu.menu_documento_referente);
                        }
                        isListaAziendeLoaded = true;
                    }
                });
            }
                // Covers the cached case: when a list is already loaded for this user, the menu is
                // set at once without waiting on a callback. Right after a fetch starts, the list
                // is still null, so this does nothing then.
                if (listaAziende != null && listaAziende.size() > 0) {
                    setHomeMenu(R.menu.menu_documento_referente);
                }
        }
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
        for (int x = 0; x < tabTitles.size(); x++)
            adapter.addFragment(fragmentSparseArray.get(x), tabTitles.get(x));
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);

        if (getArguments()!=null){
            String deepLinkId = getArguments().getString("deepLinkId");
            // Either deep link value opens the archive tab at index 1; any other value leaves the
            // pager on its default first tab.
            if (deepLinkId!=null&&(deepLinkId.equals("/archivio")||deepLinkId.equals("Archive"))) {
                mViewPager.setCurrentItem(1);
            }
        }
    }

    // endregion


    // region "PageChangeListener"
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Hides the soft keyboard and drops focus when the user switches tabs, so a field focused
        // in one tab does not keep the keyboard open over the other.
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
    // endregion

    public final static  List<TWUserDetailModel> AziendeReferente() {
        // Returns null for an empty list as well as a missing one, so callers can rely on a single
        // null check.
        if(listaAziende != null && listaAziende.size() > 0)
            return listaAziende;
        return null;
    }

    // converts the companies into a generic list of IdValue
    public static List<IdValue> toGenericList(List<TWUserDetailModel> userDetail, @NonNull Function<TWUserDetailModel,String> formatter){
        ArrayList<IdValue> ret = new ArrayList<> ();
        // A null input yields an empty list, logged at debug level, rather than null.
        if(userDetail!=null) {
            for (TWUserDetailModel azienda: userDetail)
                ret.add(new IdValue(azienda.IDAgente, formatter.apply(azienda),azienda));
        }
        else{
            Log.d(TAG,"UserDetail Aziende NULL");
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       if (item.getItemId()==R.id.action_lista_aziende) {
           // show the company selection dialog
           List<TWUserDetailModel> listaAziende = AziendeReferente();
           // With no companies the item is not consumed, and the method falls through to return
           // false.
           if(listaAziende!=null&&!listaAziende.isEmpty()) {
               // first, build the form model for the selection
               FormModel formModel = new FormModelBuilder()
                       .setName("Aziende Referente")
                       .setDataSourceType(FormModel.DataSourceType.Offline)
                       .setListOffline(toGenericList(listaAziende, FORMATTER_AZIENDE_DEFAULT))
                       .setLabel ("Selezione Azienda")
                       .requireFocus()
                       .required()
                       .create();
               SelectionDialog selectionDialog = new SelectionDialog(getBaseActivity(), formModel,
                       new BaseFormSelectionDialog.SelectionListener() {
                           @Override
                           public void OnItemSelected(IdValue item) {
                               // The selected Id is the company's IDAgente, set in toGenericList;
                               // both tabs are reset to it so they show documents for the same
                               // agent.
                               mDocumentiDaFirmare.resetListDocumenti(item.Id);
                               mArchivio.resetListDocumenti(item.Id);
                               headerAziende.setVisibility(View.VISIBLE);
                               headerAziende.setText(item.Value);
                           }
                       });

               selectionDialog.show();
               return true;
           }
       }

        // Returning false lets the framework pass unhandled menu items on to other handlers.
        return false;
    }


}
