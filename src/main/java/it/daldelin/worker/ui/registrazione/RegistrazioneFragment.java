/*
 * Shows a name and surname form whose two fields an InputValidator checks when the button is
 * tapped; the result appears only as a toast. onCreateView inflates the layout, caches its views
 * in a ViewHolder and only then wires validation, since setupValidation reads those cached views.
 */
package it.daldelin.worker.ui.registrazione;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.util.InputValidator;

public class RegistrazioneFragment extends BaseFragment {

    private ViewHolder vh;
    private InputValidator mValidator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registrazione, container, false);
        vh = new ViewHolder(rootView);
        // Setup del Validatiore
        setupValidation();

        return rootView;

    }

    private void setupValidation() {
        mValidator = new InputValidator(getActivity());
        // Both fields use the same pattern of letters, spaces, apostrophes and hyphens. The name
        // rule takes a string resource plus a boolean flag, and the surname rule takes a literal
        // message.
        mValidator.addValidation(vh.textNome, "^[a-zA-Z '-]+$", R.string.error_validation_username, true);
        mValidator.addValidation(vh.textCognome, "^[a-zA-Z '-]+$", "Il cognome inserito non è valido");
        vh.buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The result is only displayed as a toast; nothing is submitted.
                boolean isValid = mValidator.validate();
                Toast.makeText(getActivity(), (isValid) ? "VALIDO" : "non valido", Toast.LENGTH_SHORT).show();
            }
        });
    }



    static class ViewHolder {
        final TextInputLayout textNome;
        final TextInputLayout textCognome;
        final Button buttonSubmit;

        ViewHolder(View rootView) {
            textNome = (TextInputLayout) rootView.findViewById(R.id.textinput_registrazione_nome);
            textCognome = (TextInputLayout) rootView.findViewById(R.id.textinput_registrazione_cognome);
            buttonSubmit = (Button) rootView.findViewById(R.id.button_submit);
        }
    }
}
