/*
 * Shows the app version from AppState and the Android release string in two labels, both set once
 * when the view is inflated.
 */
package app.noaction;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calmetec.rrms.R;

public class VersionFragment extends Fragment {
    /**
     * Falls back to "?" if reading Build.VERSION.RELEASE throws; the exception is discarded.
     */
    private String getAndroidVersion() {
        String result = "?";
        try {
            result = Build.VERSION.RELEASE;
        }
        catch (Exception e) {}
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_version, container, false);

        TextView versionView = (TextView)rootView.findViewById(R.id.fragment_version_number);
        TextView androidVersionView = (TextView) rootView.findViewById(R.id.android_version);
        // getAppVersion is given the hosting activity, and the result is shown after a "Version: "
        // prefix.
        String version = AppState.getInstance().getAppVersion(this.getActivity());
        String androidVersion = getAndroidVersion();
        versionView.setText("Version: " + version);
        androidVersionView.setText("Android Version: " + androidVersion);

        return rootView;
    }
}
