/*
 * Shows a survey cover page by rendering, in a WebView, the HTML held in the first answer of the
 * given question, with the toolbar titled "Copertina". It extends BaseFragment rather than
 * BaseSurveyQuestionFragment and yields no answer.
 */
package it.daldelin.worker.ui.survey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteQuestionModel;
import it.daldelin.worker.ui.BaseFragment;

public class SurveyQuestionHtmlFragment extends BaseFragment {

    public static final String ARG_IS_HTML = "is_html";
    private SurveyActivity sr;

    public TWSurveyAgenteQuestionModel question;

    public static SurveyQuestionHtmlFragment newInstance(TWSurveyAgenteQuestionModel domanda) {
        Bundle args = new Bundle();
        args.putSerializable("detail", domanda);

        SurveyQuestionHtmlFragment f = new SurveyQuestionHtmlFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires the host activity to be a SurveyActivity, or the cast fails.
        sr = (SurveyActivity) getActivity();
        if (args != null && args.containsKey("detail")) {
            this.question = (TWSurveyAgenteQuestionModel) args.getSerializable("detail");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());

        String html = "";
        // An empty page is loaded when the question or its answer list is missing or empty.
        if (question != null && question.ElencoRisposte != null && !question.ElencoRisposte.isEmpty()) {
            html = question.ElencoRisposte.get(0).Risposta;
        }

        // The HTML is loaded with an empty base URL and history URL, as UTF-8 text/html.
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        return webView;
    }

    /**
     * The title argument is ignored; the toolbar always shows the cover title with no helper text.
     */
    protected void setupToolbar(int title) {
        sr.setupToolbar("Copertina", "");

    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar(question.OrdineDomande);
    }
}
