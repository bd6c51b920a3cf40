/*
 * Requests a password reset for the typed email through LoginController.recoverPassword. A click
 * on the button starts a RecoverPasswordTask, whose doInBackground runs the request off the main
 * thread. Its onPostExecute, back on the main thread, restores the button, then either toasts
 * success and finishes the hosting activity or toasts failure so the user can retry. showProgress
 * swaps the button for the progress bar while a request runs.
 */
package com.dalredor.parts.test.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalredor.parts.test.R;
import com.dalredor.parts.test.data.LoginController;
import com.dalredor.parts.test.data.SessionManager;

public class RecoverPasswordFragment extends Fragment {
    SessionManager session = null;
    LoginController loginController = null;
    EditText txt_email;
    Button btn_reset;
    ProgressBar pgb_progress;
    private RecoverPasswordTask mAuthTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the same preferences file name as PartsListFragment.
        session = SessionManager.getInstance(getActivity()
                .getSharedPreferences("com.mcdox.ipc_preferences",
                        Context.MODE_PRIVATE));
        loginController = new LoginController(getActivity(), session);
        View rootView = inflater.inflate(R.layout.fragment_recover_password,
                container, false);

        txt_email = (EditText) rootView.findViewById(R.id.recover_txt_email);
        btn_reset = (Button) rootView.findViewById(R.id.recover_btn_reset);
        pgb_progress = (ProgressBar) rootView
                .findViewById(R.id.recover_pgb_progress);

        // showProgress(true) hides the button until the task ends, so one click starts at most one
        // request at a time; the email is sent as typed, even when empty.
        btn_reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String email = txt_email.getText().toString();
                showProgress(true);
                mAuthTask = new RecoverPasswordTask();
                mAuthTask.execute(email);
            }
        });
        return rootView;
    }

    private void showProgress(final boolean show) {
        if (show) {
            btn_reset.setVisibility(View.GONE);
            pgb_progress.setVisibility(View.VISIBLE);
        } else {
            btn_reset.setVisibility(View.VISIBLE);
            pgb_progress.setVisibility(View.GONE);
        }

    }

    public class RecoverPasswordTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... args) {

            // execute passes the single email string, so args[0] is it.
            String email = args[0];
            return loginController.recoverPassword(email);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The reference is cleared and the button restored before the activity check, so both
            // happen even when the result is not shown.
            mAuthTask = null;
            showProgress(false);
            // Left or rotated while the request ran: the fragment is detached and has no screen
            // to report to.
            if (getActivity() == null)
                return;
            if (success) {
                Toast.makeText(getActivity(),
                        R.string.PasswordResetRequestSent, Toast.LENGTH_LONG)
                        .show();
                // Finishing the hosting activity closes this screen once the request has been
                // sent.
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), R.string.PasswordResetFailed,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
