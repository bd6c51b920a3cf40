/*
 * Lets the user change their password. A click checks only the new password's length, hides the
 * button behind a progress bar, and runs ChangePasswordTask, which calls
 * LoginController.changePassword off the main thread. When the task finishes it restores the
 * button, then either reports success and finishes the host activity, or reports failure and stays
 * on the screen.
 */
package com.dalredor.parts.test.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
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

public class ChangePasswordFragment extends Fragment {	
	Button btn_changePassword;
	ProgressBar pgb_progress;
	EditText txt_currentPassword;
	EditText txt_newPassword;
	/**
	 * Holds the running task and is set back to null in onPostExecute.
	 */
	private ChangePasswordTask mAuthTask = null;
	SessionManager session = null;
	LoginController loginController = null;
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		
		// The session and the controller are rebuilt each time the view is created, from the
		// shared preferences file.
		SharedPreferences sp = getActivity().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
		session = SessionManager.getInstance(sp);
		loginController = new LoginController(getActivity(), session);
		// Inflate the layout for this fragment
		View v =  inflater.inflate(R.layout.fragment_change_password, container, false);
		txt_currentPassword = (EditText) v.findViewById(R.id.change_txt_currentPassword);
		txt_newPassword = (EditText) v.findViewById(R.id.change_txt_newPassword);
		btn_changePassword = (Button) v.findViewById(R.id.change_btn_changePassword);
		pgb_progress = (ProgressBar) v.findViewById(R.id.change_pgb_progress);
		
		btn_changePassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String currentPassword = txt_currentPassword.getText().toString();
				String newPassword = txt_newPassword.getText().toString();
				
				// New passwords shorter than 7 characters are rejected locally; for example,
				// "abcdef" (6 characters) only shows a toast. The current password is not checked
				// here.
				if(newPassword.length() < 7){
					Toast.makeText(ChangePasswordFragment.this.getActivity(),R.string.PasswordInvalid, Toast.LENGTH_LONG).show();					
				} else {
					ChangePasswordFragment.this.showProgress(true);
					mAuthTask = new ChangePasswordTask();
					// The arguments are passed as current, then new, which is the order
					// doInBackground reads at indices 0 and 1.
					mAuthTask.execute(currentPassword, newPassword);
				}
			}
		});
		return v;
	}
	
	/**
	 * Swaps the button and the progress bar so the request cannot be started twice while it runs.
	 */
	private void showProgress(boolean inProgress){
		if(inProgress){
			btn_changePassword.setVisibility(Button.GONE);
			pgb_progress.setVisibility(ProgressBar.VISIBLE);
		}
		else{
			btn_changePassword.setVisibility(Button.VISIBLE);
			pgb_progress.setVisibility(ProgressBar.GONE);
		}
	}
	
	public class ChangePasswordTask extends AsyncTask<String, Void, Boolean> {
		 @Override
		 protected Boolean doInBackground(String... intput ) {
			 String currentPassword = intput[0];
			 String newPassword = intput[1];			 
			 
			 // The Boolean returned here is unboxed in onPostExecute, so a null result would throw
			 // there.
			 return loginController.changePassword(currentPassword, newPassword);			 
		 }
		 
		 
		 @Override
		 protected void onPostExecute(final Boolean success) {
			 mAuthTask = null;
			 ChangePasswordFragment.this.showProgress(false);
			 // Left or rotated while the request ran: the fragment is detached and has no screen
			 // to report to.
			 if (ChangePasswordFragment.this.getActivity() == null)
				 return;
			 
			 if (success) {				 
				 Toast.makeText(ChangePasswordFragment.this.getActivity(), R.string.PasswordChangeSuccessful, Toast.LENGTH_LONG).show();
				 ChangePasswordFragment.this.getActivity().finish();
			 } else {
				 Toast.makeText(ChangePasswordFragment.this.getActivity(), R.string.PasswordChangeFailed, Toast.LENGTH_LONG).show();
			 }
		 }
	}
}
