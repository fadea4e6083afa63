/*
 * Lets the user attach a presentation video to the announcement whose id arrives as the "id"
 * intent extra. Tapping the single list row starts the pick-or-record flow of MultimediaManager,
 * which is built with this activity as its delegate and receives every activity result forwarded
 * here. uploadFile, part of that delegate contract, turns the chosen path into an upload request
 * for MediaViewModel. The onUploadCompleted callback object then hides the loading indicator,
 * shows an alert and calls the onUploadCompleted method, which slides in a banner with the
 * outcome.
 */
package it.daldelin.worker.ui.announces;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaUploadMediaModel;
import it.daldelin.trenkpluslib.models.util.MediaUtil;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.util.MultimediaManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.media.MediaViewModel;

import java.io.File;

public class AnnuncioSettingsActivity extends BaseActivity implements MultimediaManager.Delegate {

   private static final String[] MEDIA_RECORD_PERMISSIONS = new String[]{
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.CAMERA,
   };
   private static final int PICK_VIDEO_REQUEST = 1;
   private Button actionB;
   private final MediaViewModel mediaViewModel = new MediaViewModel(getBaseContext());
   /**
    * Stays 0 until onCreate reads the extra; the same value is later sent as IdCmsAnnunci in every
    * upload request.
    */
   private int idAnnuncio = 0;
   /**
    * Created at field initialisation with this activity as the delegate that receives the picked
    * file.
    */
   protected MultimediaManager multimediaManager = MultimediaManager.get(this, false);
   /**
    * Lets the upload callback object check whether the activity is finishing before it touches the
    * UI.
    */
   private BaseActivity mActivity = this;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_settings_change);
      setToolbar(R.id.toolbar_detail, "Impostazioni");

      this.actionB = (Button) findViewById(R.id.buttonSettingAction);
      // A missing extra gives -1, which fails the positive-id check below.
      this.idAnnuncio = getIntent().getIntExtra("id", -1);

      // Only a positive id fills the list; for 0 or a negative id the list stays empty and only an
      // alert is shown, so no upload can start.
      if (idAnnuncio > 0) {
         ArrayAdapter<String> itemsAdapter =
            new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{"Video di presentazione"});
         ListView listView = (ListView) findViewById(R.id.list_settings);

         listView.setAdapter(itemsAdapter);
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

               if (view != null) {
                  // Set again on every tap, just before the pick-or-record flow begins.
                  multimediaManager.showAlerts = true;
                  multimediaManager.pickOrRecordVideo();
               }
            }
         });
      } else {
         showAlert("Impossibile modificare le impostazioni per l'annuncio");
      }

      this.actionB.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });

      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_detail);
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
         // Toolbar navigation goes through onBackPressed, while the home menu item in
         // onOptionsItemSelected navigates up to HomeActivity instead.
         toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
         });
      }
   }

   @Override
   public void onFileFetchFailed() {

   }

   @Override
   public void uploadFile(String path, int requestCode) {
      // TextUtils.isEmpty is true for both null and "", so neither starts an upload or shows the
      // loading indicator.
      if (!TextUtils.isEmpty(path)) {
         File file = new File(path);
         // The MIME type comes from the file itself and travels with it in the request.
         String mimeType = MediaUtil.getMimeType(file);
         TWRichiestaUploadMediaModel uploadMediaModel = new TWRichiestaUploadMediaModel();

         uploadMediaModel.IdCmsAnnunci = idAnnuncio;
         uploadMediaModel.ClientSideMultimediaChecked = true;
         uploadMediaModel.IDTipoMultimedia = 2;
         uploadMediaModel.file = file;
         uploadMediaModel.mimeType = mimeType;

         String message = "Salvataggio del video in corso";

         // The loading indicator stays up until the callback's onResponse hides it.
         showLoading(message);
         mediaViewModel.uploadVideoAnnunci(uploadMediaModel, onUploadCompleted);
      }
   }

   @Override
   public void onUploadCompleted(boolean success, int IdAgenteMultimedia) {
      if (success) {
         showBanner("Il tuo video è stato salvato, a breve sarà disponibile");
      } else {
         showBanner("Il tuo video non è stato caricato");
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Every result goes to MultimediaManager, whatever the request code, so it can finish the
      // pick and call uploadFile.
      multimediaManager.handleActivityResult(requestCode, resultCode, data);
   }

   /**
    * Does nothing if the layout has no banner_layout view; otherwise it sets the text and starts
    * the slide-in animation before making the banner visible.
    */
   private void showBanner(String message) {
      View banner = findViewById(R.id.banner_layout);

      if (banner != null) {
         TextView bannerText = (TextView) banner.findViewById(R.id.banner_text);
         bannerText.setText(message);

         Animation bottomUp = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_in_bottom);
         banner.startAnimation(bottomUp);
         banner.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;

      if (item.getItemId() == android.R.id.home) {
         NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
         overridePendingTransition(R.anim.none, R.anim.slide_out_right);
         handled = true;
      } else {
         handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   /**
    * Handles the server reply to uploadVideoAnnunci.
    */
   private final ViewModelCallbacks<TWRispostaBaseModel> onUploadCompleted = new ViewModelCallbacks<TWRispostaBaseModel>() {
      @Override
      public void onResponse(TWRispostaBaseModel response) {

         // If the activity is gone or finishing, the reply is dropped and no UI is touched.
         if (mActivity == null || mActivity.isFinishing()) {
            return;
         }

         mActivity.hideLoading();

         // On success the fixed alert and the success banner both appear; on failure the server's
         // descrizione is shown as the alert, followed by the failure banner.
         if (response.isOk()) {
            mActivity.showAlert("Il tuo file è stato salvato, a breve sarà disponibile.");
            onUploadCompleted(true, 0);
         } else {
            mActivity.showAlert(response.descrizione);
            onUploadCompleted(false, 0);
         }
      }
   };
}
