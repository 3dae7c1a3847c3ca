package net.ralsavan.navdatamobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.ralsavan.navdatamobile.settings.SettingsService;

/**
 * Dialog that asks for an IP address, prefills it with the last value entered, and hands the entry
 * to the host activity on Connect.
 */
public class ConnectDialog extends DialogFragment {
	/*
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 */
	public interface ConnectDialogListener
	{
		public void onConnect(String ipAddress);
	}
	
	// Use this instance of the interface to deliver action events
	private ConnectDialogListener dialogListener;
	private SettingsService settingsService;
	/**
	 * Key for the last entered IP in the shared preferences file used by both read and write
	 * below.
	 */
	private final String IP_SETTING_KEY = "ip";
	
	
	/**
	 * Returns null until an IP has been saved once.
	 */
	private String readIPSetting()
	{
		SharedPreferences settings = getActivity().getSharedPreferences("net.ralsavan.navdatamobile.settings", Activity.MODE_PRIVATE);
		return settings.getString(IP_SETTING_KEY, null);
	}
	
	private void writeIPSetting(String ip)
	{
		SharedPreferences settings = getActivity().getSharedPreferences("net.ralsavan.navdatamobile.settings", Activity.MODE_PRIVATE);
		Editor edit = settings.edit();
		edit.putString(IP_SETTING_KEY, ip);
		// commit writes synchronously, so the value is stored before onConnect runs.
		edit.commit();
	}
	
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		settingsService = new SettingsService(getActivity());
		
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View textFields = inflater.inflate(R.layout.connect_to_fs, null);
		EditText ipView = textFields.findViewById(R.id.ip);
		
		String sharedIP = this.readIPSetting();
        // On first use nothing is stored, and the field keeps its layout default.
        if (sharedIP != null) {
            ipView.setText(sharedIP);
        }
        
        // Hide the ad-free hint once ads are removed
        if (settingsService.areAdsRemoved()) {
        	textFields.findViewById(R.id.connectHint2).setVisibility(View.GONE);
        }
		
		builder.setView(textFields)
			.setPositiveButton(R.string.connect, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The field is read when Connect is clicked, so an empty entry is still saved
					// and passed to the listener.
					EditText ipView = getDialog().findViewById(R.id.ip);
					String ip = ipView.getText().toString();
					// Saving comes before the callback, so the host sees the same IP that will be
					// prefilled next time.
					writeIPSetting(ip);
					dialogListener.onConnect(ip);
				}
		});
	  	builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
		    	ConnectDialog.this.getDialog().cancel();
		  	}
	  	});      
	  
      // Create the AlertDialog object and return it
	  return builder.create();
	}
    
    // Override the Fragment.onAttach() method to instantiate the ConnectDialogListener
    @Override
    public void onAttach(Activity activity) {
        // dialogListener is only set here, so the Connect button depends on the dialog being
        // attached to an activity.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ConnectDialogListener so we can send events to the host
            dialogListener = (ConnectDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ConnectDialogListener");
        }
    }
}
