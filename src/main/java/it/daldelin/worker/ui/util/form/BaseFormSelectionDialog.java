/*
 * Builds the shared skeleton of a form selection dialog. The constructor stores the activity,
 * listener and form model, then calls init. init lets the subclass build its view through
 * createView, wires the back icon and title, and picks a data source from the form's selection
 * options. Remote sources (comuni, regioni, province, nazioni) are requested through view models.
 * Each response callback hides the activity's loading indicator and the local progress bar, then
 * either converts the entities into IdValue items kept via setListSourceFull or shows the
 * response's error text.
 */
package it.daldelin.worker.ui.util.form;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Function;

import it.daldelin.trenkpluslib.models.entity.ComuneModel;
import it.daldelin.trenkpluslib.models.entity.TWNazioneModel;
import it.daldelin.trenkpluslib.models.entity.TWProvinciaModel;
import it.daldelin.trenkpluslib.models.entity.TWRegioneModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaComuniModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNazioniModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaProvinceModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRegioniModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.announces.AnnunciViewModel;
import it.daldelin.worker.viewmodels.form.FormViewModel;
import it.daldelin.worker.viewmodels.registrazione.FormModel;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFormSelectionDialog extends AlertDialog implements View.OnClickListener {

    public final static String ARG_IS_MULTIPLE = "is_multiple";
    public final static String ARG_TITLE = "title";
    private final static String TAG = "DIALOG";
    protected BaseActivity baseActivity;
    protected SelectionListener mSelectionListener;
    protected String customTitle;
    protected FormModel.SelectionOptions selectionOptions;
    protected boolean isMultiple;
    /**
     * Field initializers run before the constructor body, so this view model already exists when
     * init starts loading data; the same order readies the formatters and callbacks below.
     */
    protected FormViewModel viewModel = new FormViewModel(getContext());
    protected Toolbar toolbar;
    protected BaseActivity activity;
    protected FormModel formModel;
    /**
     * Holds the items loaded from the chosen source; it stays null until a successful response
     * arrives or the Offline branch sets it.
     */
    private List<IdValue> listSourceFull;
    /**
     * Labels a comune as name plus province, e.g. Nome "Trento" and Provincia "TN" give "Trento
     * (TN)".
     */
    Function<ComuneModel, String> FORMATTER_COMUNE_DEFAULT = new Function<ComuneModel, String>() {
        @Override
        public String apply(@NonNull ComuneModel c) {
            return String.format("%s (%s)", c.Nome, c.Provincia);
        }
    };
    /**
     * Adds the postal code, so the same comune with CAP "38121" gives "Trento (TN), 38121".
     */
    Function<ComuneModel, String> FORMATTER_COMUNE_CAP = new Function<ComuneModel, String>() {
        @Override
        public String apply(@NonNull ComuneModel c) {
            return String.format("%s (%s), %s", c.Nome, c.Provincia, c.CAP);
        }
    };
    private ProgressBar progressBar;
    /**
     * Used by setupProvince; on a failed response the stored list is left as it was and only the
     * alert is shown.
     */
    ViewModelCallbacks<TWRispostaProvinceModel> callbackProvince = new ViewModelCallbacks<TWRispostaProvinceModel>() {
        @Override
        public void onResponse(final TWRispostaProvinceModel response) {
            baseActivity.hideLoading();
            progressBar.setVisibility(View.GONE);

            if (response.isOk()) {
                setListSourceFull(toGenericList(response.Province));
            } else {
                baseActivity.showAlert(response.descrizione);
            }
        }
    };
    ViewModelCallbacks<TWRispostaNazioniModel> callbackNazioni = new ViewModelCallbacks<TWRispostaNazioniModel>() {
        @Override
        public void onResponse(final TWRispostaNazioniModel response) {
            baseActivity.hideLoading();
            progressBar.setVisibility(View.GONE);

            if (response.isOk()) {
                setListSourceFull(toGenericListNazioni(response.Nazioni));
            } else {
                baseActivity.showAlert(response.descrizione);
            }
        }
    };

    /**
     * init runs at the end of this constructor, so a subclass's createView executes before the
     * subclass's own field initializers; any subclass field assigned there must have no
     * initializer, or it would be overwritten afterwards.
     */
    public BaseFormSelectionDialog(@NonNull BaseActivity context, FormModel formModel, SelectionListener listener, boolean canCancel, DialogInterface.OnCancelListener cancelListener) {
        super(context, canCancel, cancelListener);
        this.baseActivity = context;
        this.activity = baseActivity;
        this.mSelectionListener = listener;
        this.formModel = formModel;
        // The check only guards selectionOptions; init later reads formModel.Label without a
        // check, so a null formModel fails there.
        if (formModel != null) {
            this.selectionOptions = formModel.SelectionOptions;
        }
        init();
    }

    public BaseFormSelectionDialog(@NonNull BaseActivity context, FormModel formModel, SelectionListener listener) {
        this(context, formModel, listener, true, null);
    }

    public List<IdValue> getListSourceFull() {
        return listSourceFull;
    }

    public void setListSourceFull(List<IdValue> listSourceFull) {
        this.listSourceFull = listSourceFull;
    }

    protected void init() {
        // The view must be set before the lookups below, since the back icon, progress bar and
        // title are all found inside it.
        View view = createView();
        setView(view);

        ImageView iconBack = (ImageView) view.findViewById(R.id.icon_back);
        iconBack.setFocusable(false);
        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        TextView textTitle = (TextView) view.findViewById(R.id.title);
        textTitle.setText(formModel.Label);

        // Imposto correttamente il metodo di ricerca
        if (selectionOptions != null) {
            this.isMultiple = selectionOptions.IsMultipleSelection;

            // The three comune variants share the short label while Comuni adds the postal code;
            // an unlisted source type loads nothing and leaves the progress bar as the layout set
            // it.
            switch (selectionOptions.DataSourceType) {
                case ComuniNoCap:
                case ComuniNoCapDistinct:
                case ComuniNascita:
                    setupComuni(selectionOptions.DataSourceType, FORMATTER_COMUNE_DEFAULT);
                    break;
                case Comuni:
                    setupComuni(selectionOptions.DataSourceType, FORMATTER_COMUNE_CAP);
                    break;
                case Regioni:
                    setupRegioni();
                    break;
                case Province:
                    setupProvince();
                    break;
                case Nazioni:
                    setupNazioni();
                    break;
                // The list carried by the options is used as is, so no request is made and the
                // progress bar is hidden at once.
                case Offline:
                    progressBar.setVisibility(View.GONE);
                    setListSourceFull(selectionOptions.DataSourceList);
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * sourceType is passed on to the view model, which decides which comune set is returned; the
     * formatter only shapes each label.
     */
    private void setupComuni(final FormModel.DataSourceType sourceType, @NonNull final Function<ComuneModel, String> formatter) {
        baseActivity.showLoading();
        viewModel.getComuni(sourceType, new ViewModelCallbacks<TWRispostaComuniModel>() {
            @Override
            public void onResponse(TWRispostaComuniModel response) {
                baseActivity.hideLoading();
                progressBar.setVisibility(View.GONE);
                if (response.isOk()) {
                    setListSourceFull(toGenericList(response.Comuni, formatter));
                } else {
                    baseActivity.showAlert(response.descrizione);
                }
            }
        });
    }

    /**
     * Each comune becomes an IdValue holding its id, the formatted label and the entity itself as
     * Source; a null input yields an empty list, not null.
     */
    private List<IdValue> toGenericList(List<ComuneModel> comuni, @NonNull Function<ComuneModel, String> formatter) {

        ArrayList<IdValue> list = new ArrayList<>();
        if (comuni != null) {
            for (ComuneModel c : comuni) {
                list.add(new IdValue(
                        c.IdComune,
                        formatter.apply(c),
                        c));
            }
        } else {
            Log.d(TAG, "Comuni NULL");
        }
        return list;
    }

    void setupRegioni() {
        baseActivity.showLoading();

        // Regions come from a new AnnunciViewModel built on each call, not from the shared form
        // view model.
        new AnnunciViewModel(activity).fetchRegions(new ViewModelCallbacks<TWRispostaRegioniModel>() {
            @Override
            public void onResponse(TWRispostaRegioniModel response) {
                baseActivity.hideLoading();
                progressBar.setVisibility(View.GONE);
                if (response.isOk()) {
                    setListSourceFull(toGenericListRegioni(response.Dati));
                } else {
                    baseActivity.showAlert(response.descrizione);
                }
            }
        });
    }

    /**
     * Same mapping as for comuni, with the region name as label.
     */
    private List<IdValue> toGenericListRegioni(List<TWRegioneModel> regioni) {

        ArrayList<IdValue> list = new ArrayList<>();
        if (regioni != null) {
            for (TWRegioneModel r : regioni) {
                list.add(new IdValue(
                        r.ID,
                        r.Regione,
                        r));
            }
        } else {
            Log.d(TAG, "Regioni NULL");
        }
        return list;
    }

    void setupProvince() {
        baseActivity.showLoading();
        viewModel.getProvince(callbackProvince);
    }

    /**
     * Java picks this overload over the comuni one by argument count; each province is labelled
     * with its name.
     */
    private List<IdValue> toGenericList(List<TWProvinciaModel> province) {
        ArrayList<IdValue> list = new ArrayList<>();
        if (province != null) {
            for (TWProvinciaModel p : province) {
                list.add(new IdValue(
                        p.IDProvincia,
                        p.PVNome,
                        p));
            }
        } else {
            Log.d(TAG, "Province NULL");
        }
        return list;
    }

    void setupNazioni() {
        baseActivity.showLoading();
        viewModel.getNazioni(callbackNazioni);
    }

    /**
     * Labels each country with its name; null input gives an empty list.
     */
    private List<IdValue> toGenericListNazioni(List<TWNazioneModel> nazioni) {
        ArrayList<IdValue> list = new ArrayList<>();
        if (nazioni != null) {
            for (TWNazioneModel n : nazioni) {
                list.add(new IdValue(
                        n.IDNazione,
                        n.NomeNazione,
                        n
                ));
            }
        } else {
            Log.d(TAG, "Nazioni NULL");
        }
        return list;
    }

    /**
     * Subclasses inflate the dialog body here; the layout must contain icon_back, progress and
     * title, because init looks them up and uses them without null checks.
     */
    abstract View createView();

    /**
     * Receives the chosen item with its id, label and source entity.
     */
    public interface SelectionListener {
        void OnItemSelected(IdValue value);
    }
}
