/*
 * Shows a popup that confirms activation, created through newInstance with an empty argument
 * bundle. It inflates its layout without a title, gives the window a transparent background and is
 * not cancelled by touches outside it. Its single button finishes the hosting activity and then
 * dismisses the dialog.
 */
package it.daldelin.worker.ui.mobiletoken;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import it.daldelin.worker.R;

public class MobileTokenDialogConfermaAttivazione extends DialogFragment implements View.OnClickListener {

  private Context context;
  private Button closeDialog;     // termina_attivazione_token

  public static MobileTokenDialogConfermaAttivazione newInstance() {
    Bundle args = new Bundle();
    MobileTokenDialogConfermaAttivazione fragment = new MobileTokenDialogConfermaAttivazione();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.activity_popup_attivazione_token, container, false);

    closeDialog = (Button) v.findViewById(R.id.termina_attivazione_token);
    closeDialog.setOnClickListener(this);

    return v;
  }

  @Override
  public void onStart() {
    // Window settings are applied each time the dialog starts. The default window background is
    // cleared so only the inflated layout is drawn, and outside touches do not cancel the dialog.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getDialog().setCanceledOnTouchOutside(false);
    super.onStart();
  }

  @Override
  public void onClick(View v) {
    // The host activity is finished before the dialog is dismissed, so closing the popup also
    // closes the screen behind it.
    if (v == closeDialog) {
      getActivity().finish();
      dismiss();
    }
  }
}
