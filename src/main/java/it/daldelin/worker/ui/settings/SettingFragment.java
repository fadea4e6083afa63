/*
 * Shows a list of setting rows built from the titles passed to setItems, where each row is either
 * a clickable entry with an icon or a switch bound to a stored preference. setItems must run
 * before onActivityCreated, which turns the titles into ViewHolder rows, drops the fingerprint row
 * when the permission is missing, and hands the rows to CustomAdapterSettings. The tab number from
 * the fragment arguments decides the row kind: tab 1 gives clickable rows whose clicks go to the
 * hosting SettingsActivity, and any other value gives switches that read and write DataManager
 * settings. Turning notifications off sends a null push token to the server.
 */
package it.daldelin.worker.ui.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAggiornaTokenModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends ListFragment {

    /**
     * Argument key for the tab number; when the key is absent the tab becomes -1, which yields
     * switch rows.
     */
    public static String ARG_FRAGMENT = "arg_fragment";
    private List<ViewHolder> rowItems;
    private FrameLayout listContainer;
    private RelativeLayout empty_layout;
    private ProgressBar progressBar;
    private int positionTab;
    /**
     * Starts empty, so the list shows no rows unless setItems supplied titles before
     * onActivityCreated.
     */
    private ArrayList<String> mArrayListContent = new ArrayList<>();
    DataManager dataManager;
    CustomAdapterSettings adapter;
    private boolean fingerprintEnable = false;
    /**
     * Read by the notification switch listener: while true, checking that switch does not start
     * push registration.
     */
    private boolean programmatically = false;


    SettingsActivity settingsActivity;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_setting_fragment, container, false);
        // The host must be a SettingsActivity, otherwise this cast throws; the DataManager below
        // is taken from it.
        settingsActivity = (SettingsActivity) getActivity();
        listContainer = (FrameLayout) rootView.findViewById(R.id.container_setting_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        // getArguments() must not be null here, since it is dereferenced directly.
        positionTab = getArguments().getInt(ARG_FRAGMENT, -1);
        dataManager = settingsActivity.getDataManager();


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The rows are rebuilt from the titles each time the activity is created.
        rowItems = new ArrayList<>();

        int fingerprintIndex = -1;
        if (mArrayListContent != null) {
            for (int i = 0; i < mArrayListContent.size(); i++) {
                ViewHolder row = new ViewHolder(mArrayListContent.get(i), positionTab);
                // The tag keeps the index in the title list, counted before any row is removed,
                // and getView uses it to pick the icon.
                row.setTag(i);
                // Matched case-insensitively against the localized title; if the title occurs
                // twice, the last index wins.
                if(row.getTitle().equalsIgnoreCase(getString(R.string.impostazioni_login_fingerprint))) fingerprintIndex = i;
                rowItems.add(row);

            }
        }


        if (ActivityCompat.checkSelfPermission(settingsActivity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            // without the fingerprint permission the fingerprint entry is hidden
            if(fingerprintIndex > -1) rowItems.remove(rowItems.get(fingerprintIndex));
        }
        // The adapter holds this same list, so getView's rowItems.size() reflects the fingerprint
        // removal.
        adapter = new CustomAdapterSettings(settingsActivity, rowItems);

        setListAdapter(adapter);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list is ignored and the previous titles stay; a non-empty list is kept by
     * reference.
     */
    public void setItems(ArrayList<String> items) {
        if (items != null && items.size() > 0) mArrayListContent = items;
    }

    public class CustomAdapterSettings extends BaseAdapter {
        Context context;
        List<ViewHolder> rowItem;

        CustomAdapterSettings(Context context, List<ViewHolder> rowItem) {
            this.context = context;
            this.rowItem = rowItem;
        }

        @Override
        public int getCount() {
            return rowItem.size();
        }

        @Override
        public Object getItem(int position) {
            return rowItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows use identity equality, so this equals position unless the same row object
            // appears twice.
            return rowItem.indexOf(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is and only re-bound below.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.list_item_settings,
                        null);
            }
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.settingprofileimpostazioni);
            TextView txtTitle = (TextView) convertView.findViewById(R.id.textsetting);
            ViewHolder row = rowItem.get(position);
            txtTitle.setText(row.getTitle());
            // The row kind comes from the tab number stored in the row, so every row in one
            // fragment has the same kind.
            if (row.getPosition() == 1) {
                ImageView imageView = (ImageView) convertView.findViewById(R.id.imagesetting);
                imageView.setVisibility(View.VISIBLE);
                imageView.setAlpha(0.45f);
                // Indices 0 to 2 get their own icon; any other index keeps whatever drawable the
                // recycled view or layout already has.
                int index = row.getTag();

                switch (index) {
                    case 0:
                        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_file_upload_black_24dp));
                        break;
                    case 1:
                        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_videocam_black_24dp));
                        break;
                    case 2:
                        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_linked_camera_black_24dp));
                        break;
                }
                // the row tag is the index counted from the end of the list
                linearLayout.setTag(rowItems.size() - 1 - index);
                // The title keeps the original index while the layout gets the reversed one; with
                // three rows, index 0 gives layout tag 2 and title tag 0.
                txtTitle.setTag(index);
                // The hosting activity handles the click and reads these tags to tell the rows
                // apart.
                linearLayout.setOnClickListener(settingsActivity);
            } else {
                SwitchCompat switchCompat = (SwitchCompat) convertView.findViewById(R.id.switchsetting);
                switchCompat.setVisibility(View.VISIBLE);
                // Switch rows are told apart only by comparing their title with the string
                // resources, ignoring case.
                if (row.getTitle().equalsIgnoreCase(getString(R.string.impostazioni_notifiche))) {
                    switchCompat.setChecked(dataManager.getSettingNotifiche());
                    switchCompat.setTag(row.getTag());
                    // On a freshly inflated view setChecked runs before this listener is attached,
                    // so loading the stored value does not trigger registration.
                    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                // Turning on registers only when programmatically is false, while
                                // turning off always unregisters.
                                if (!programmatically)
                                    registerGCM();
                            } else {
                                unregisterGCM();
                            }
                        }
                    });
                } else if (row.getTitle().equalsIgnoreCase(getString(R.string.impostazioni_login_fingerprint)) && ActivityCompat.checkSelfPermission(settingsActivity, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) { // api 23
                    // FingerprintManager exists only from API 23, so on older versions the switch
                    // stays visible with no listener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        FingerprintManager mFingerprintManager = (FingerprintManager) settingsActivity.getSystemService(Context.FINGERPRINT_SERVICE);
                        if (!mFingerprintManager.isHardwareDetected()) {
                            // not supported on this device
                        } else {
                            // Fingerprint sensor found!
                            Boolean settingLoginFingerprint = dataManager.getSettingLoginFingerprint();

                            // A missing stored value counts as off.
                            switchCompat.setChecked(settingLoginFingerprint != null && settingLoginFingerprint);
                            if (!mFingerprintManager.hasEnrolledFingerprints()) {
                                // no fingerprints enrolled: open the security settings
                                switchCompat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                        startActivityForResult(intent, 0);
                                    }
                                });
                            } else {
                                // The checked state is saved as is, both on and off.
                                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                        if (b)
                                            dataManager.saveSettingLoginFingerprint(true);
                                        else dataManager.saveSettingLoginFingerprint(false);
                                    }
                                });
                            }
                        }
                    }
                } else if (row.getTitle().equalsIgnoreCase(getString(R.string.impostazioni_login_automatico))) {
                    // The auto-login switch mirrors the stored flag and saves each change
                    // immediately.
                    switchCompat.setChecked(dataManager.getSettingLoginAuto());
                    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b)
                                dataManager.saveSettingLoginAuto(true);
                            else dataManager.saveSettingLoginAuto(false);
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * Registration is fully delegated to LoginManager, which is given the activity as its
         * context.
         */
        private void registerGCM() {
            LoginManager.startPushService(settingsActivity);
        }

        private void unregisterGCM() {
            TWRichiestaAggiornaTokenModel model = new TWRichiestaAggiornaTokenModel();
            model.VersioneOS = dataManager.getOSVersion();
            model.VersioneApp = dataManager.getAppVersion();
            // Needs a logged-in user in LoginManager.currentUser; a null user makes this line
            // throw.
            model.IdAgente = LoginManager.currentUser.idAgente;
            model.IdAgenteSmartApp = dataManager.getSettingIdAgenteSmartApp();
            model.DeviceId = dataManager.getDeviceID();
            // a null token unregisters the device from push notifications
            model.Token = null;
            TrenkPlusClient mTrenkPlusClient = new TrenkPlusClient(settingsActivity, settingsActivity);
            mTrenkPlusClient.request(TrenkPlusAPI.aggiornaToken(model));

            // The local setting is saved as off right after the request is issued, not in response
            // to its reply.
            dataManager.saveSettingNotifiche(false);
        }
    }



    /**
     * Row model rather than a view cache: title, the tab number stored as position, and the tag
     * set to the original title index.
     */
    public class ViewHolder {
        private String title;
        private int pos, tag;

        public ViewHolder(String title, int position) {
            this.title = title;
            this.pos = position;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getPosition() {
            return pos;
        }

        public void setPosition(int position) {
            this.pos = position;

        }

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }
    }
}
