/*
 * Declares the timbratura ViewModel with one operation, saveData. newInstance picks the concrete
 * class, so callers depend only on this type.
 */
package it.daldelin.worker.viewmodels.timbratore;

import android.content.Context;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaTimbraCartellinoModel;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public abstract class BaseTimbratoreViewModel extends BaseViewModel {

    /**
     * This constructor is package-private, so only classes in this package can extend the class.
     */
    BaseTimbratoreViewModel(Context context){
        super(context);
    }

    /**
     * Crea una nuova istanza del ViewModel di timbratura
     */
    public static BaseTimbratoreViewModel newInstance(Context context)
    {
        // Returns the network-backed implementation; TimbratoreViewModelMock is not chosen here.
        return new TimbratoreViewModel(context);
    }

    /**
     * Salva i dati di timbratura
     */
    public abstract void saveData(TWRichiestaTimbraCartellinoModel richiesta, ViewModelCallbacks<TWRispostaBaseModel> callbacks);
}
