/*
 * Base fragment that forwards dialogs, loading indicators, permission checks and server-reply
 * handling to its host BaseActivity. onAttach rejects any other host, so mBaseActivity is set once
 * the fragment is attached. The dialog and loading helpers still null-check it.
 * onTrenkPlusResponse and the permission helpers use it directly, so the fragment must be attached
 * before they run. The login and logout callbacks are empty defaults for subclasses to override.
 */
package it.daldelin.worker.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.ProgressBar;

import com.google.common.base.Function;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.response.TWRispostaLoginModel;
import it.daldelin.worker.ui.util.LoginManager;
import it.daldelin.worker.ui.util.NavigationManager;

public class BaseFragment extends Fragment implements TrenkPlusClient.Handler, LoginManager.Callbacks {
    public static final String ARG_DETAIL_ID = "deepLinkDetailId";
    public static final String ARG_DEEP_LINK_ID = "deepLinkId";

    public static final String ARG_MODEL = "detail";
    protected static final int REQUEST_CODE_FILTERS = 202;
    private BaseActivity mBaseActivity;

    protected ProgressBar p;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so every later use can rely on the host being a BaseActivity.
        if (!(context instanceof BaseActivity)) {
            throw new RuntimeException("BaseFragment deve essere attaccato a un BaseActivity");
        }
        mBaseActivity = (BaseActivity) context;
    }

    /**
     * Has an effect only when the host is a BaseDetailActivity; on any other host it does nothing.
     */
    protected void setEmptyFragment(int iconResourceId, String testo) {
        if (getActivity() instanceof BaseDetailActivity) {
            ((BaseDetailActivity) getActivity()).setEmpty(iconResourceId, testo);
        }
    }

    public BaseActivity getBaseActivity() {return mBaseActivity;}

    protected NavigationManager getNavigationManager() {
        return NavigationManager.get();
    }

    protected void showLoading() {
        if (mBaseActivity != null) {
            mBaseActivity.showLoading();
        }
    }

    protected void hideLoading() {
        if (mBaseActivity != null) {
            mBaseActivity.hideLoading();
        }
    }

    protected void showAlert(String message) {
        if (mBaseActivity != null) {
            mBaseActivity.showAlert(message);
        }
    }

    protected void showAlert(String message, String negativeButton, Function<DialogInterface, Void> negativeCallback, String positiveButton, Function<DialogInterface, Void> positiveCallback) {
        if (mBaseActivity != null) {
            mBaseActivity.showAlert(message, negativeButton, negativeCallback, positiveButton, positiveCallback);
        }
    }

    /**
     * Shows a two-button dialog: "Annulla" only dismisses it, and "Si" runs confirmAction when
     * that is not null.
     */
    public void showConfirm(String message, final Runnable confirmAction) {
        if (mBaseActivity != null) {
            mBaseActivity.showAlert(message, "Annulla", null, "Si", new Function<DialogInterface, Void>() {
                @Override
                public Void apply(DialogInterface input) {
                    if (confirmAction != null) {
                        confirmAction.run();
                    }
                    return null;
                }
            });
        }
    }

    /**
     * No error runnable is registered, so a denied permission produces no callback.
     */
    protected void executeUnderPermissions(int requestCode, Runnable action, String... permissions) {
        executeUnderPermissions(requestCode, action, null, permissions);
    }

    private void executeUnderPermissions(int requestCode, Runnable action, Runnable actionError, String... permissions) {
        getBaseActivity().executeUnderPermissions(requestCode, action, actionError, permissions);
    }

    private boolean hasPermissions(String permissions) {
        return getBaseActivity().hasPermissions(permissions);
    }

    protected boolean hasPermissions(String[] permissions) {
        return getBaseActivity().hasPermissions(permissions);
    }

    /**
     * Acts only when the host is a HomeActivity.
     */
    protected void setHomeMenu(int menuId) {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setMenu(menuId);
        }
    }

    private void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
    }

    private void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
    }

    @Override
    public void onTrenkPlusResponse(TrenkPlusClient.Response response) {
        // Reuses the activity's handling, so alerts, error reporting and the offline flag behave
        // as they do for an activity. The private hooks below are empty, so only those side
        // effects happen.
        mBaseActivity.hideLoading();
        if (mBaseActivity.handleResponseSuccess(response)) {
            onTrenkPlusResponseSuccess(response);
        } else {
            onTrenkPlusResponseError(response);
        }
    }

    @Override
    public void onLoginResult(boolean loginSuccess, LoginManager.LoginMode loginMode, TWRispostaLoginModel loginErrorResponseModel, boolean hasPlayServicesError) {

    }

    @Override
    public void onLogoutResult(boolean success) {

    }

    @Override
    public void onLogoutLogResult(boolean success) {

    }
}
