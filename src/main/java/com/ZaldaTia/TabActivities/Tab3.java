/*
 * Settings screen with two check boxes bound to stored preferences through Helpers: one turns a
 * service preference on or off, the other stores an autostart flag. Each box is first set from the
 * stored value and only then gets its listener.
 */
package com.ZaldaTia.TabActivities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ZaldaTia.Helpers;
import com.ZaldaTia.R;

public class Tab3 extends Activity{	 
	private CheckBox tab3enableRTP;
	private CheckBox tab3autostartRTP;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab3);	        
        
        tab3enableRTP = (CheckBox) findViewById(R.id.tab3enableRTP);
        // Setting the checked state before adding the listener keeps the start-up value from
        // triggering a write.
        boolean servEnabled = Helpers.prefgetService(this);
        tab3enableRTP.setChecked(servEnabled);
        tab3enableRTP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Enabling and disabling are separate Helpers calls, while autostart below stores
				// the boolean directly.
				if (isChecked){
					Helpers.prefEnableService(Tab3.this);
				}else{
					Helpers.prefDisableService(Tab3.this);
				}
			}
	      });
        
        tab3autostartRTP = (CheckBox) findViewById(R.id.tab3autostartRTP);
        boolean autostart = Helpers.prefgetRTPAutostart(this);
        tab3autostartRTP.setChecked(autostart);
        tab3autostartRTP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Helpers.prefsetRTPAutostart(Tab3.this, isChecked);
			
			}
	      });
        
      
       
    }
}
