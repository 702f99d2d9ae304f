/*
 * Shows the renew-password layout with a single button that opens LoginActivity, clearing the back
 * stack and starting a new task. It makes no remote call, so the inherited response callback is
 * left empty.
 */
package app.noaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calmetec.rrms.LoginActivity;
import com.calmetec.rrms.R;

import org.json.JSONObject;

public class LoginRedirectFragment extends RemoteFragment {

	public LoginRedirectFragment() {
		
	}
	
	@Override
	protected void onResponse(JSONObject result, Boolean success, String errorMessage) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View layout = inflater.inflate(R.layout.activity_renewpassword, container, false);

		Button button = (Button) layout.findViewById(R.id.Banow);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// Clear-top removes the activities above an existing LoginActivity. New-task makes
				// the start work from a non-activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);		
			}
		});
		
		return layout;
	}

}
