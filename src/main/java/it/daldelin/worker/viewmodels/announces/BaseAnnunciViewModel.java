/*
 * Defines the announcement view model contract and the parts both implementations share. The
 * constructor builds one Gson with a Date deserializer, which the subclasses and the region and
 * province loaders use to parse JSON. Regions and provinces are always read from bundled string
 * resources, parsed and returned synchronously, whatever subclass is in use. Sectors, listings,
 * detail and applications are left to the subclasses.
 */
package it.daldelin.worker.viewmodels.announces;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.daldelin.trenkpluslib.models.entity.TWProvinciaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnunciModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnuncioModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaCandidaturaAnnuncioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnunciModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnuncioCandidaturaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnuncioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaProvinceModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRegioniModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSettoriAziendaModel;
import it.daldelin.trenkpluslib.utils.JsonDateDeserializer;
import it.daldelin.worker.R;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseAnnunciViewModel extends BaseViewModel {

    /**
     * Package-private tag for sector requests, kept apart from the base tags 0, 1, 5 and 6 so that
     * responses route unambiguously.
     */
    static final int TAG_GET_SECTORS = 11;

    final Gson gson;

    BaseAnnunciViewModel(Context context) {
        super(context);

        // Registering JsonDateDeserializer makes Date fields in the response models parse through
        // it rather than through Gson's default date handling.
        this.gson = new GsonBuilder().
                registerTypeAdapter(Date.class, new JsonDateDeserializer()).
                create();
    }

    /**
     * Always returns the network-backed AnnunciViewModel; AnnunciViewModelMock is never chosen
     * here.
     */
    public static BaseAnnunciViewModel newInstance(Context context) {
        return new AnnunciViewModel(context);
    }

    public void fetchRegions(ViewModelCallbacks<TWRispostaRegioniModel> callbacks) {
        final String json = contextBaseViewModel.getString(R.string.data_source_regioni);
        final TWRispostaRegioniModel response = gson.fromJson(json, TWRispostaRegioniModel.class);
        callbacks.onResponse(response);
    }

    public void fetchProvinces(ViewModelCallbacks<TWRispostaProvinceModel> callbacks) {
        final String json = contextBaseViewModel.getString(R.string.data_source_province);
        final TWRispostaProvinceModel response = gson.fromJson(json, TWRispostaProvinceModel.class);
        callbacks.onResponse(response);
    }

    /**
     * Filters the full province list by region: with idRegione 3, only entries whose IDRegione is
     * 3 are kept, and no match yields an empty list. The list on the parsed response is replaced
     * before the callback runs.
     */
    public void fetchProvinces(int idRegione, ViewModelCallbacks<TWRispostaProvinceModel> callbacks) {
        final String json = contextBaseViewModel.getString(R.string.data_source_province);
        final TWRispostaProvinceModel response = gson.fromJson(json, TWRispostaProvinceModel.class);
        final List<TWProvinciaModel> province = new ArrayList<>();
        for (final TWProvinciaModel provincia : response.Province) {
            if (provincia.IDRegione == idRegione) {
                province.add(provincia);
            }
        }
        response.Province = province;
        callbacks.onResponse(response);
    }

    public abstract void fetchSectors(ViewModelCallbacks<TWRispostaSettoriAziendaModel> callbacks);

    public abstract void fetchData(final TWRichiestaAnnunciModel inputModel, final ViewModelCallbacks<TWRispostaAnnunciModel> callbacks);

    public abstract void fetchDataDettaglio(final TWRichiestaAnnuncioModel inputModel, final ViewModelCallbacks<TWRispostaAnnuncioModel> callbacks);

    public abstract void addCandidatura(final TWRichiestaCandidaturaAnnuncioModel inputModel, final ViewModelCallbacks<TWRispostaAnnuncioCandidaturaModel> callbacks);
}
