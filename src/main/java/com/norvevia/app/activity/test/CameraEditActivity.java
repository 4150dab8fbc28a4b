/*
 * Edits one stored peer entry (peer id, auth account and auth password) picked by the "index"
 * intent extra. onCreate loads that entry through AppPreferences and fills the three fields. The
 * OK menu item builds a new PeerInfo from the field text, saves it under the same index and closes
 * the screen. The clear item only shows a toast.
 */
package com.norvevia.app.activity.test;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.govideo.govideo.R;
import com.norvevia.app.manager.AppPreferences;
import com.norvevia.c2c.extension.data.PeerInfo;

public class CameraEditActivity extends AppCompatActivity {
	private EditText mDoorId;
	private EditText mDoorAcc;
	private EditText mDoorPwd;
	
	private int mLineId = Integer.MIN_VALUE;
	private int index;
	private AppPreferences mPreferences = null;
	private PeerInfo mPeerInfo = null;
	private ProgressDialog mProgressDialog;
	private boolean mClear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_door);
		
		mDoorId = (EditText) findViewById(R.id.edit_door_id);
		mDoorAcc = (EditText) findViewById(R.id.edit_door_acc);
		mDoorPwd = (EditText) findViewById(R.id.edit_door_pwd);
		
		// The same slot index is used for the load here and the save on OK, so both touch one
		// stored entry; a launch without the extra edits slot 0.
		index = getIntent().getIntExtra("index", 0);
		
		mPreferences = new AppPreferences(getApplicationContext());
		mPeerInfo = mPreferences.loadPeerInfo(index);
		
		mDoorId.setText(mPeerInfo.getPeerId());
		
		mDoorAcc.setText(mPeerInfo.getAuthAccount());
		
		mDoorPwd.setText(mPeerInfo.getAuthPassword());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			case R.id.menu_edit_ok:
				// Field text is read as it stands when OK is pressed, so an empty field is saved
				// as an empty string.
				PeerInfo pinfo = new PeerInfo(mDoorId.getText().toString(), mDoorAcc.getText().toString(), 
						mDoorPwd.getText().toString());
				
				mPreferences.savePeerInfo(index, pinfo);
				Toast.makeText(this, "save success.", Toast.LENGTH_SHORT).show();
				// Closes the editor only after the entry has been written.
				finish();
				break;
			case R.id.menu_edit_clear:
				Toast.makeText(this, "not implemented", Toast.LENGTH_SHORT).show();
				break;
			default:
				// Items not handled here go to the superclass, and its return value is passed back
				// unchanged.
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
}
