/*
 * Serves as the entry screen: on Android M and later it colours the status bar, and its button
 * starts LoginActivity for a result. As a LoginManager callback it opens the home screen with the
 * user's name after a successful login. As a TrenkPlusClient handler it shows a toast with the
 * name from any login response and enables the notifications menu item if one is set. The logout
 * handler asks LoginManager to log out, passing this activity as the callback.
 */
package it.daldelin.worker.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.response.TWRispostaLoginModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.util.LoginManager;
import it.daldelin.worker.ui.util.Navigation;

public class MainActivity extends BaseActivity implements TrenkPlusClient.Handler, LoginManager.Callbacks {

    public static final String TAG = "s";

    /**
     * Request code passed to startActivityForResult when LoginActivity is launched.
     */
    private static final int CODE_LOGIN_REQUEST = 1;
    public static final String RESULT_KEY_USER = "user";
    private View mContentView;


    private Button login;
    private Button logout;
    /**
     * Starts as null; onTrenkPlusResponse checks it before enabling it.
     */
    private MenuItem notificheMenuItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContentView = findViewById(R.id.contentView);

        // set status bar color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // getColor(int, Theme) needs API 23, so on API 21 and 22 the flag is added but the
            // colour is not changed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark, getTheme()));
            }
        }


        login = (Button) findViewById(R.id.main_button_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivityForResult(intent, CODE_LOGIN_REQUEST);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu, but nothing is inflated into it.
        return true;
    }


    @Override
    public void onLoginResult(boolean success, LoginManager.LoginMode mode, TWRispostaLoginModel rispostaLogin,
                              boolean hasPlayServices) {
        if(success) {
            // The full name from the login response is handed to the home screen navigation.
            Navigation nav = Navigation.toHomeActivity(this, rispostaLogin.CognomeNome);
            getNavigationManager().navigate(nav);
        }
    }


    // ------- TrenkPlusClient.Handler ------ //

    @Override
    public void onTrenkPlusResponse(TrenkPlusClient.Response response) {
        // Null responses, null payloads and payloads of any other type are ignored.
        if (response != null && response.response != null) {
            if (response.response instanceof TWRispostaLoginModel) {
                TWRispostaLoginModel responseLogin = (TWRispostaLoginModel) response.response;

                // Per testare il corretto login
                Toast.makeText(this, responseLogin.CognomeNome, Toast.LENGTH_SHORT).show();
                // enable notifiche button
                if(notificheMenuItem != null)
                    notificheMenuItem.setEnabled(true);
            }
        }
    }


    /**
     * Public with a View parameter, which is the form Android needs for a handler named in a
     * layout's onClick attribute.
     */
    public void onLogoutClick(View view) {
        LoginManager.get(this, this).logout();
    }




}
