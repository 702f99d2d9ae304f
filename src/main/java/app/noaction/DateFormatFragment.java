/*
 * Lets the user pick between the "MM/dd/yy" and "dd/MM/yy" date patterns with two radio buttons.
 * The choice is stored under "DateFormat" in the "LoginData" preferences and passed to AppState.
 * onCreateView installs the group listener before loadDateFormat checks the saved choice, so when
 * that check changes the checked button it goes through the listener and saves the value again.
 */
package app.noaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import com.calmetec.rrms.R;

public class DateFormatFragment extends Fragment {
	
	private String selectedFormat;
	RadioButton mmddyyButton;
	RadioButton ddmmyyButton;
	
	private void loadDateFormat()
	{
		SharedPreferences settings = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
	    // A missing setting defaults to "MM/dd/yy"; any stored value other than that exact text
	    // selects the dd/MM/yy button.
	    String dateFormat = settings.getString("DateFormat", "MM/dd/yy" );
	    if(dateFormat.matches("MM/dd/yy") )
	    {
	    	mmddyyButton.setChecked(true);
	    } else {
	    	ddmmyyButton.setChecked(true);
	    }
	}
	
	private void saveDateFormat()
	{
		// Exceptions are swallowed. One thrown after setDatePattern leaves AppState updated but
		// the preference unsaved.
		try
		{
		// The chosen pattern string is also passed to AppState as its date pattern.
		AppState.getInstance().setDatePattern(selectedFormat);
		
		// Save the selected date format.
	    SharedPreferences loginData = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = loginData.edit();
		editor.putString("DateFormat", selectedFormat);
		// Commit the edits!
		editor.commit();
		} catch(Exception ex){}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dateformat, container, false);
        
	    selectedFormat = "MM/dd/yy";
	    
	    // set up to display user choice for date format
	    RadioGroup dateGroup = (RadioGroup) view.findViewById(R.id.radio_date);
        mmddyyButton = (RadioButton)view.findViewById(R.id.radio_mmddyy);
        ddmmyyButton = (RadioButton)view.findViewById(R.id.radio_ddmmyy);

		dateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
		        // Only mmddyyButton's state decides; any other state, including no button checked,
		        // maps to "dd/MM/yy".
		        if (mmddyyButton.isChecked())
		        {
		        	selectedFormat = "MM/dd/yy";
		        }
		        else
		        {
		        	selectedFormat = "dd/MM/yy";
		        }
			
				saveDateFormat();
			}
		});
 
		loadDateFormat();
		
        return view;
    }
}
