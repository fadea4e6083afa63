/*
 * Shows a one-time passcode and replaces it every 30 seconds, with a circular bar and a seconds
 * label counting down between replacements. The first passcode comes in the arguments. Each later
 * one is made from the PIN argument when present, otherwise by the no-PIN generator, and is
 * written back into the arguments. The countdown runs only while the fragment is resumed: onPause
 * cancels it and onResume starts a full 30-second cycle again.
 */
package it.daldelin.worker.ui.mobiletoken.generator;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.natasa.progressviews.CircleProgressBar;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.MobileTokenManager;

public class MobileTokenGenerateFragment extends BaseFragment
{
    private static final String TAG = "MobileTokenGenerateFragment";
    /**
     * Absent when the fragment is built with the one-argument factory, which makes
     * generateNewToken use the no-PIN generator.
     */
    private static final String PARAM_PIN = "PARAM_PIN";
    private static final String PARAM_NEWTOKEN = "PARAM_NEWTOKEN";

    private TextView token;
    private Button generate;
    private CircleProgressBar circleProgressBar;
    private TextView textCountdown;
    CountDownTimer countdownTimer;

    public MobileTokenGenerateFragment()
    {
        // Required empty public constructor
    }

    public static MobileTokenGenerateFragment newInstance(String pin, String newToken)
    {
        Bundle args = new Bundle();
        args.putString(PARAM_PIN, pin);
        args.putString(PARAM_NEWTOKEN, newToken);
        MobileTokenGenerateFragment fragment = new MobileTokenGenerateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MobileTokenGenerateFragment newInstance(String newToken)
    {
        Bundle args = new Bundle();
        args.putString(PARAM_NEWTOKEN, newToken);
        MobileTokenGenerateFragment fragment = new MobileTokenGenerateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHomeMenu(R.menu.menu_empty);
        AnalyticsManager.get(getActivity()).sendStatsGoogleAnalytics(getString(R.string.analytics_token_codiceFinale));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mobile_token_generate, container, false);

        circleProgressBar = view.findViewById(R.id.circle_progress);
        textCountdown = view.findViewById(R.id.text_countdown);

        // Rotates the bar a quarter turn back and mirrors it, which changes where the arc begins
        // and which way it shrinks.
        circleProgressBar.setRotation(-90);
        circleProgressBar.setRotationY(-180);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Looked up here rather than in onCreateView. This is early enough for generateNewToken,
        // because the timer that calls it only starts in onResume.
        token = (TextView) getView().findViewById(R.id.token);
        token.setText(getArguments().getString(PARAM_NEWTOKEN));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Nulling the timer and clearing the label mark that no countdown is active until onResume
        // creates a new one.
        if (countdownTimer != null)
        {
            countdownTimer.cancel();
            countdownTimer = null;
            textCountdown.setText(null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        beginNewGeneration();
    }

    private void beginNewGeneration()
    {
        textCountdown.setText("30");
        // Runs for 30000 ms in total and ticks every 20 ms, so the bar moves in small steps.
        countdownTimer = new CountDownTimer(30000, 20)
        {
            int currentSeconds = 0;

            @Override
            public void onTick(long millisUntilFinished)
            {
                // Percent of time left. With 15000 ms left it is 15000 / 30000 * 100 = 50, and 0.3
                // * 50 gives 15 on the label. The cast drops fractions, so 14999 ms shows 14.
                float newProgress = millisUntilFinished / 30000f * 100;
                currentSeconds = (int) (.3f * newProgress);
                textCountdown.setText(String.valueOf(currentSeconds));
                circleProgressBar.setProgress(newProgress);
            }

            @Override
            public void onFinish()
            {
                // On success generateNewToken starts the next timer itself; the progress reset
                // after it only holds until that timer ticks.
                generateNewToken();
                circleProgressBar.setProgress(0);
            }
        };

        countdownTimer.start();
    }

    private void generateNewToken()
    {
        // A null pin means the fragment was made by the one-argument factory.
        String pin = getArguments().getString(PARAM_PIN);

        try
        {
            String newToken;
            if(pin != null) {
                newToken = MobileTokenManager.newPasscode(getActivity(), pin);
            }
            else{
                newToken = MobileTokenManager.newPasscodeEnc(getActivity());
            }
            token.setText(newToken);
            // Kept as the passcode that onStart shows again when the screen comes back.
            getArguments().putString(PARAM_NEWTOKEN, newToken);

            beginNewGeneration();
        }
        catch (IllegalArgumentException e)
        {
            token.setText("");
        }
    }
}
