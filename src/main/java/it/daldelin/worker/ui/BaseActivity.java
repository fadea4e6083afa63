/*
 * Base activity shared by the app's screens. It wraps the context for Calligraphy fonts, builds a
 * white-tinted toolbar, shows alert and loading dialogs, and forwards navigation calls to the
 * NavigationManager singleton. Server replies arrive through onTrenkPlusResponse, which hides the
 * loading dialog and then lets handleResponseSuccess report errors with codes below -1000, show
 * the error text and mark the device offline. Permission requests store their success and error
 * runnables by request code in permissionResultActions, so onRequestPermissionsResult can later
 * run the matching one. It also offers text helpers such as capitalize and getRealPathFromURI, and
 * builds error reports, including a reflection dump of the launching intent's extras.
 */
package it.daldelin.worker.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.common.base.Function;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.request.TWRichiestaErrorReportModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaLoginModel;
import it.daldelin.trenkpluslib.utils.ExceptionUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.application.TWApplication;
import it.daldelin.worker.ui.menu.MenuLink;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.LoginManager;
import it.daldelin.worker.ui.util.Navigation;
import it.daldelin.worker.ui.util.NavigationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity implements TrenkPlusClient.Handler, LoginManager.Callbacks, ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String ARG_DEEP_LINK_ID = "deepLinkId";
    /**
     * Result code for callers, chosen as -2 so it differs from Activity.RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_FAILED = -2;

    public static final String ARG_MODEL = "detail";
    public static final String ARG_ID = "id";
    public static final String ARG_ID_ENC = "id_enc";
    public static final String ARG_INFO = "info";
    public static final String ARG_PAGE = "page";
    public static final String ARG_FROM = "from";
    protected static final String TAG = "BASE_ACTIVITY";
    protected static final List<Integer> SECURE_PAGES = Arrays.asList(R.id.nav_dashboard, R.id.nav_candidature, R.id.nav_documento, R.id.nav_meeting, R.id.nav_richieste_disponibilita);
    protected Toolbar toolbar;
    private final boolean showAlertOnTrenkPlusResponseError;
    /**
     * Cleared by handleResponseSuccess when an error's text equals the device_offline string; this
     * class never sets it back to true.
     */
    private boolean isConnected = true;
    private GoogleApiClient googleApiClient;
    /**
     * Tri-state cache for supportsAppIndex: null means the check has not run yet.
     */
    private Boolean hasAppIndex = null;
    private ProgressDialog progressDialog;
    /**
     * Success and error runnables per permission request code, filled by executeUnderPermissions
     * and read in onRequestPermissionsResult. Entries are never removed, so reusing a code
     * overwrites the earlier pair, and a later result with that code runs it again.
     */
    private final Map<Integer, Actions> permissionResultActions = new HashMap<>();
    /**
     * Private and never assigned in this class, so onLoginResult passes 0 to showDati.
     */
    private int page;

    public BaseActivity() {
        this.showAlertOnTrenkPlusResponseError = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API client is built only when an app-index view action exists. getAppIndexViewAction
        // returns null here, so supportsAppIndex is false and the client stays null.
        if (supportsAppIndex()) {
            googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Connect and start are paired with end and disconnect in onStop, under the same check, so
        // a null client is never touched.
        if (supportsAppIndex()) {
            googleApiClient.connect();
            AppIndex.AppIndexApi.start(googleApiClient, getAppIndexViewAction());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (supportsAppIndex()) {
            // Ends the view action before disconnecting, the reverse of the order used in onStart.
            AppIndex.AppIndexApi.end(googleApiClient, getAppIndexViewAction());
            googleApiClient.disconnect();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply custom fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private boolean supportsAppIndex() {
        // Computed on the first call and cached in hasAppIndex for every later call.
        if (hasAppIndex == null) {
            hasAppIndex = getAppIndexViewAction() != null;
        }

        return hasAppIndex;
    }

    private Action getAppIndexViewAction() {
        return null;
    }



    /**
     * No-op hook. BaseDetailActivity overrides it to swap in an EmptyFragment, and
     * BaseFragment.setEmptyFragment calls it only on that subclass.
     */
    public void setEmpty(int iconResourceId, String testo) {

    }

    protected NavigationManager getNavigationManager() {
        return NavigationManager.get();
    }

    /**
     * Every navigate overload forwards to the NavigationManager singleton and passes this activity
     * as the source, except navigate(Navigation), which passes only the navigation object.
     */
    private void navigate(int toMenuItemId) {
        NavigationManager.get().navigate(this, toMenuItemId);
    }

    protected void navigate(Class<? extends BaseActivity> activityClass) {
        NavigationManager.get().navigate(this, activityClass);
    }

    protected void navigate(Class<? extends BaseActivity> activityClass, String detailId) {
        NavigationManager.get().navigate(this, activityClass, detailId);
    }

    protected void navigate(Class<? extends BaseActivity> activityClass, int flags) {
        NavigationManager.get().navigate(this, activityClass, flags);
    }

    void navigate(Intent intent) {
        NavigationManager.get().navigate(this, intent);
    }

    void navigate(MenuLink item) {
        NavigationManager.get().navigate(this, item);
    }

    public void navigate(Navigation navigation) {
        NavigationManager.get().navigate(navigation);
    }

    protected DataManager getDataManager() {
        return DataManager.get(this);
    }

    /**
     * Precondition: idToolbar must name a Toolbar in the current layout, because the result is
     * used without a null check. The title goes to the ActionBar unless the layout has a
     * toolbar_title TextView; in that case the ActionBar title is cleared and the text is shown in
     * that view instead.
     */
    protected void setToolbar(int idToolbar, String titolo) {
        toolbar = (Toolbar) findViewById(idToolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        // View elevation exists only from API 21, hence the version check; the ActionBar elevation
        // below is set on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(titolo);
            actionBar.setElevation(0);
            // The stock back arrow is tinted white with SRC_ATOP so it matches the white title
            // text.
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);

            TextView customTitle = (TextView) findViewById(R.id.toolbar_title);
            if (customTitle != null) {
                actionBar.setTitle(null);
                customTitle.setText(titolo);
            }

            // A subclass returns a positive drawable id to replace the back arrow, tinted the same
            // way; the default 0 keeps the arrow.
            if (getCustomHomeIconId() > 0) {
                Drawable customIcon = ContextCompat.getDrawable(this, getCustomHomeIconId());
                customIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(customIcon);
            }
        }
    }

    protected int getCustomHomeIconId() {
        return 0;
    }

    public void showAlert(String message) {
        // Skipped while the activity is finishing, so no dialog is attached to a closing window.
        if (!isFinishing()) {
            // A single Ok button with no listener, which just dismisses the dialog.
            new AlertDialog.Builder(this).setTitle("Trenkwalder").setMessage(message).setPositiveButton("Ok", null).create().show();
        }
    }

    public void showAlert(String message, String negativeButton, final Function<DialogInterface, Void> negativeCallback, String positiveButton, final Function<DialogInterface, Void> positiveCallback) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Trenkwalder").setMessage(message);

            // A null or empty label leaves that button out. A null callback keeps the button, but
            // clicking it only dismisses the dialog.
            if (!TextUtils.isEmpty(negativeButton)) {
                builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeCallback != null) {
                            negativeCallback.apply(dialog);
                        }
                    }
                });
            }

            if (!TextUtils.isEmpty(positiveButton)) {
                builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveCallback != null) {
                            positiveCallback.apply(dialog);
                        }
                    }
                });
            }

            builder.create().show();
        }
    }

    public void showLoading() {
        showLoading("Caricamento");
    }

    public void showLoading(String message) {
        if (!isFinishing()) {
            // The new dialog replaces the reference that hideLoading uses; nothing is shown while
            // the activity is finishing.
            progressDialog = ProgressDialog.show(this, null, message, true);
        }
    }

    public void hideLoading() {
        // Does nothing when no dialog is showing; the reference is cleared only after a dismiss.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Empty here. It is package-private, so subclasses in this package can override it to consume
     * successful replies.
     */
    void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
    }

    private void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
    }

    @Override
    public void onTrenkPlusResponse(TrenkPlusClient.Response response) {
        // The loading dialog is hidden before dispatch, so both the success path and the error
        // path start with it gone.
        hideLoading();
        if (handleResponseSuccess(response)) {
            onTrenkPlusResponseSuccess(response);
        } else {
            onTrenkPlusResponseError(response);
        }
    }

    /**
     * Returns true only for a non-null response whose isOk() is true. A null response returns
     * false without an alert. A failed one shows descrizione in an alert; for example, errore
     * -1001 is also sent through TrenkPlusClient.reportError, while -1000 or -5 is only shown.
     */
    boolean handleResponseSuccess(TrenkPlusClient.Response response) {
        boolean success = false;

        if (response != null) {
            if (!response.isOk()) {
                if (response.response.errore < -1000) {
                    TrenkPlusClient.reportError(this, new TWRichiestaErrorReportModel(response.response.descrizione));
                }
                showAlert(response.response.descrizione);

                // Only the exact device_offline text marks the activity as disconnected; any other
                // error text leaves isConnected unchanged.
                if (response.response.descrizione.equals(getString(R.string.device_offline))) {
                    isConnected = false;
                }
            } else {
                success = true;
            }
        }

        return success;
    }

    @Override
    public void onLoginResult(boolean loginSuccess, LoginManager.LoginMode loginMode, TWRispostaLoginModel loginErrorResponseModel, boolean hasPlayServicesError) {
        // Only a successful login reloads data, by passing the stored page to showDati; failed
        // logins are ignored here.
        if (loginSuccess) {
            showDati(page);
        }
    }

    @Override
    public void onLogoutResult(boolean success) {

    }

    @Override
    public void onLogoutLogResult(boolean success) {

    }

    /**
     * Reads the MediaStore DATA column from the URI's first row. Returns null when the resolver
     * gives no cursor. The finally block closes the cursor on every path, including when
     * getColumnIndexOrThrow throws for a provider without that column.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns false by default; subclasses in this package override it to load the given page.
     */
    boolean showDati(int page) {
        return false;
    }

    public void hideKeyboard(View view) {
        // Uses the given view's window token, so the view must be attached to a window for the
        // keyboard to close.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    // ======== Permissions ========
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Determines whether all requested permissions have been granted or not
        boolean allGranted = true;
        // One denial fails the whole request; an empty grantResults array counts as all granted.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        // Request codes with no registered actions get only the super call above.
        Actions actions = permissionResultActions.get(requestCode);
        if (actions != null) {
            if (allGranted) {
                if (actions.success != null) {
                    actions.success.run();
                }
            } else {
                if (actions.error != null) {
                    actions.error.run();
                }
            }
        }
    }

    /**
     * Stores the runnables before requesting, so when every permission is already held the success
     * runnable runs synchronously inside this call. Either runnable may be null.
     */
    public void executeUnderPermissions(int requestCode, Runnable action, Runnable actionError, String... permissions) {
        permissionResultActions.put(requestCode, new Actions(action, actionError));
        requestPermissions(requestCode, permissions);
    }

    /**
     * Returns false at the first missing permission; an empty array returns true.
     */
    public boolean hasPermissions(String[] permissions) {
        boolean allGranted = false;
        for (String p : permissions) {
            if (!hasPermissions(p)) {
                return allGranted;
            }
        }
        allGranted = true;
        return allGranted;
    }

    public boolean hasPermissions(String permissions) {
        // Has this permission already been granted?
        int permission = ActivityCompat.checkSelfPermission(this, permissions);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions(int requestCode, String... permissions) {
        // An empty permission list does nothing at all, so neither stored runnable ever runs for
        // that request.
        if (permissions.length > 0) {
            // Prepare list of permissions which haven't been accepted yet
            List<String> missingPermissions = new ArrayList<>();
            for (String p : permissions) {
                if (!hasPermissions(p)) {
                    missingPermissions.add(p);
                }
            }

            // All requested permissions have been granted
            if (missingPermissions.isEmpty()) {
                // Builds a full-grant result array of the same length, so the already-granted path
                // goes through onRequestPermissionsResult just like a system callback.
                int[] grantResults = new int[permissions.length];
                Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
                onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            // At least one permission hasn't been granted yet
            else {
                // Passes the full array, not just missingPermissions, which only decides whether a
                // system request is needed; the answer arrives later in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        }
    }

    /**
     * Trims the input, lowercases each word and uppercases its first letter, then joins the words
     * with single spaces. For example, "  mARIO  rossi " trims to "mARIO  rossi", splits into
     * "mARIO", "" and "rossi", drops the empty piece and gives "Mario Rossi". Null, empty or blank
     * input returns an empty string.
     */
    public String capitalize(String string) {
        String result;

        if (string != null) {
            string = string.trim();
        }

        if (!TextUtils.isEmpty(string)) {
            String[] parts = string.split(" ");
            List<String> words = new ArrayList<>();
            for (String word : parts) {
                if (!TextUtils.isEmpty(word)) {
                    String tempStr = word.toLowerCase();
                    // tempStr is non-empty here, so charAt(0) is valid; a one-letter word skips
                    // the substring append.
                    word = Character.toString(tempStr.charAt(0)).toUpperCase();
                    if (tempStr.length() > 1) {
                        word += tempStr.substring(1);
                    }
                    words.add(word);
                }
            }
            result = TextUtils.join(" ", words);
        } else {
            result = "";
        }

        return result;
    }


    /**
     * The cast assumes the running Application is a TWApplication.
     */
    public TWApplication getTwApplication() {
        return (TWApplication) getApplication();
    }


    /**
     * Lists only the public fields declared on obj's own class, not inherited ones, indented by
     * tabs. Field values arrive boxed, so strings, dates, numbers, booleans, characters and enum
     * constants print inline. Any other non-null value is expanded recursively at a fixed indent
     * of 3.
     */
    private String deserializeObject(Object obj, int tabs) {
        StringBuilder sb = new StringBuilder();

        // Builds the indent prefix; for example, tabs 2 puts two tab characters before each field
        // line.
        String tabsStr = "";
        for (int i = 0; i < tabs; i++) {
            tabsStr += "\t";
        }
        for (Field field : obj.getClass().getDeclaredFields()) {
            try {
                // The value is read before the public check, so reading a field this class may not
                // access throws IllegalAccessException, which is caught and printed, and the loop
                // moves on to the next field.
                Object value = field.get(obj);
                if (Modifier.isPublic(field.getModifiers())) {
                    if (value != null) {
                        Class clazz = value.getClass();
                        if (clazz.isPrimitive() || value instanceof String || value instanceof Date || value instanceof Number
                                || value instanceof Boolean || value instanceof Character || value instanceof Enum) {
                            sb.append(String.format("\n%s%s -> %s (%s)", tabsStr, field.getName(), value.toString(), clazz.getSimpleName()));
                        } else {
                            sb.append(deserializeObject(value, 3));
                        }
                    } else {
                        sb.append(String.format("\n%s%s -> null", tabsStr, field.getName()));
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Returns an empty string for a null bundle; header only adds the "Bundle: " prefix.
     */
    private String deserializeBundle(Bundle bundle, boolean header) {
        String result;

        if (bundle == null) {
            result = "";
        } else {
            StringBuilder sb = new StringBuilder();

            if (header) {
                sb.append("Bundle: ");
            }
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    Class clazz = value.getClass();
                    // Bundle values come back boxed, so isPrimitive is false for them. Every
                    // non-null value therefore goes to deserializeObject at indent 2, which lists
                    // that object's public fields without printing the key.
                    if (clazz.isPrimitive()) {
                        sb.append(String.format("\n\t%s -> %s (%s)", key, value.toString(), clazz.getSimpleName()));
                    } else {
                        sb.append(deserializeObject(value, 2));
                    }
                } else {
                    sb.append(String.format("\n\t%s -> null", key));
                }
            }
            result = sb.toString();
        }
        return result;
    }


    /**
     * Dumps the extras without the header prefix, after the intent's action.
     */
    public String getIntentTrace() {
        return "\nintent.action: " + getIntent().getAction() +
                "\nintent.extra: " + deserializeBundle(getIntent().getExtras(), false);
    }

    /**
     * Sends a report built from a new Throwable, whose stack trace shows where reportError was
     * called, plus the application's extra log map and the caller's message.
     */
    public void reportError(String detailedMessage) {
        TWRichiestaErrorReportModel info = new TWRichiestaErrorReportModel();
        info.stacktrace = ExceptionUtils.getStackTrace(new Throwable());
        info.extraInformation = TWApplication.getExceptionLogExtraInfoMap();
        info.message = detailedMessage;
        TrenkPlusClient.reportError(this, info);
    }

    /**
     * A pair of permission callbacks stored per request code. Either field may be null;
     * onRequestPermissionsResult checks each one before running it.
     */
    class Actions {
        final Runnable success;
        final Runnable error;

        Actions(Runnable action, Runnable error) {
            this.success = action;
            this.error = error;
        }
    }
}
